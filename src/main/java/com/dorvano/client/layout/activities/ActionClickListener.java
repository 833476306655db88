/*
 * Handles a dialog button press according to a type code fixed at construction. Type 0 starts a
 * connection to a customer on a CustomerActivity. Any other type works on an ExpertActivity with a
 * chat message: button index 0 opens the picture fragment for that message, and any other index
 * hands the message to the image editor. The target and payload must match the type, because both
 * are cast without a check and a mismatch throws ClassCastException.
 */
package com.dorvano.client.layout.activities;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.fragments.expert.ExpertChatPictureFragment;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.Customer2;

public final class ActionClickListener implements DialogInterface.OnClickListener {

    public final BaseDrawerActivity target;
    public final Object payload;

    public final int type;

    public ActionClickListener(final BaseDrawerActivity target, final Object payload, final int type) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Only 0 is singled out, so every other value, not just 1, takes the expert path.
        switch(type) {
            case 0:
                final CustomerActivity activity0 = (CustomerActivity) target;
                final Customer2 connection = (Customer2) payload;
                final int UNSET_CODE = CustomerActivity.UNSET_CODE;

                activity0.startConnection(connection);

                break;
            default:
                final ExpertActivity activity1 = (ExpertActivity) target;
                final ChatMessage message = (ChatMessage) payload;
                final int UNSET_STATE = ExpertActivity.UNSET_STATE;

                if (which == 0) {
                    final ExpertChatPictureFragment fragment = (ExpertChatPictureFragment) activity1.getTabsHolder().pictureFragment.get();

                    fragment.setChannel(message);

                    // The choice below depends on the app's current active activity, not on the
                    // expert activity that built this listener.
                    final Activity activeActivity = AppDelegate.getInstance2().getActiveActivity();
                    final boolean webrtcLayoutEnabled = activeActivity instanceof WebRtcActivity;

                    // During a call the picture is shown as a dialog, otherwise it goes onto the activity's fragment stack.
                    if (webrtcLayoutEnabled) {
                        final FragmentActivity webrtcActivity = (WebRtcActivity) activeActivity;

                        fragment.setAllowStateLoss(true);

                        final FragmentManager manager = webrtcActivity.getSupportFragmentManager();

                        fragment.setAllowStateLoss(true);
                        fragment.show(manager, "dialog");
                    } else {
                        // With no call running, state loss is turned off before the fragment goes
                        // onto the back stack.
                        fragment.setAllowStateLoss(false);

                        final FragmentStackController backStack = activity1.backStack;

                        // If the fragment is already on the stack, the entries above it are popped
                        // so it comes to the top instead of being pushed a second time.
                        if (backStack.containsFragment(fragment)) {
                            backStack.popUntil(fragment, false);
                        } else {
                            backStack.push(fragment);
                        }
                    }
                } else {
                    // Any button other than index 0 sends the message to the image editor instead
                    // of showing the picture.
                    ImageEditorActivity.processImage(activity1, message);
                }

                break;
        }
    }
}
