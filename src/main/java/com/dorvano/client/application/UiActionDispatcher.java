/*
 * One class serves many small callbacks, with kind, fixed at construction, picking the behaviour.
 * Each interface method reads kind on its own and sends every kind it does not list to its own
 * default, so any kind still does something in every method: a_4 drives refreshes, dialogs and a
 * snackbar on its target, build creates handlers, a fragment or LayoutResources, e makes
 * screenshot image views, g decodes stored logo images, and onRelease deletes input resources.
 * onCameraEvent ignores kind.
 */
package com.dorvano.client.application;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.chat.ImageViewerFragment;
import app.device.ReleaseListener;
import app.consumers.ActivityConsumer;

import com.dorvano.client.core.CustomerIncomingChatMessageHandler;
import com.dorvano.client.core.ExpertIncomingChatMessageHandler;
import com.dorvano.client.databinding.VideoBindingBase;
import com.dorvano.client.dependencies.webrtc.activities.ActivityActionRunnable2;
import com.dorvano.client.dependencies.webrtc.activities.AssistanceActivity;
import com.dorvano.client.dependencies.webrtc.activities.CallActionRunnable;
import com.dorvano.client.dependencies.webrtc.activities.ExpertAssistanceActivity;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceHudFragment;
import com.dorvano.client.dependencies.webrtc.fragments.SpeechDialogFragment;
import com.dorvano.client.dependencies.webrtc.fragments.SpeechDialogHost;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.client.layout.LifecycleListener;
import com.dorvano.client.layout.adapters.CompanySelectionViewHolder;
import com.dorvano.client.layout.adapters.SelectableViewHolder;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.dorvano.video.BarcodeCallback;
import com.dorvano.video.CameraSelectionCallback;
import com.dorvano.video.InputManager;
import com.google.android.material.snackbar.Snackbar;

import com.syvonia.jfkit.data.Image;
import com.syvonia.jfkit.layout.OptionalView;
import com.syvonia.jfkit.utilities.Lazy;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Optional;
import com.syvonia.jfkit.utilities.Utilities;

public final class UiActionDispatcher implements Image.ImageLoader, Lazy.Builder, Utilities.IfLetBlock, Optional.Builder, OptionalView.Builder,
        CameraSelectionCallback, BarcodeCallback, ReleaseListener, Observers.NotificationBlock {

    /**
     * Values used: a_4 4 to 7, 15 to 21 and 23 to 28; onRelease 13; build 2, 3 and 8; e 9; g 0;
     * any other value reaches each method's default.
     */
    public final int kind;

    public UiActionDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onCameraEvent(int cameraId, String name) {
        // Only a negative camera id cycles the active camera; any other id does nothing.
        if (cameraId < 0) {
            InputManager.cycleActiveCamera(null);
        }
    }

    @Override
    public final void a_4(Object target) {
        // The target's type must match the kind, for example a WebRtcActivity for 4 and 5, or the
        // cast throws ClassCastException.
        switch (kind) {
            case 4: {
                ((WebRtcActivity) target).refreshControls();
                return;
            }
            case 5: {
                ((WebRtcActivity) target).updateViews();
                return;
            }
            case 6: {
                ((VideoBindingBase) target).boardView.clearShapes();
                return;
            }
            case 7: {
                View view = ((VideoBindingBase) target).getRoot();
                // Duration 0 is Snackbar.LENGTH_LONG; the text comes from the root view's
                // resources.
                Snackbar.make(view, view.getResources().getText(R.string.assistance_seethrough_mode_activated), 0).show();
                return;
            }
            case 15: {
                AssistanceActivity activity = (AssistanceActivity) target;
                // The work is posted to the activity's UI thread instead of running on the
                // caller's thread.
                activity.runOnUiThread(new CallActionRunnable(activity, 17));
                return;
            }
            case 16: {
                // Kinds 16 and 17 perform the same refresh.
                ExpertAssistanceActivity activity = (ExpertAssistanceActivity) target;
                activity.refreshControls();
                return;
            }
            case 17: {
                ExpertAssistanceActivity activity = (ExpertAssistanceActivity) target;
                activity.refreshControls();
                return;
            }
            case 18: {
                ExpertAssistanceActivity activity = (ExpertAssistanceActivity) target;
                activity.runOnUiThread(new ActivityActionRunnable2(activity, 18));
                return;
            }
            case 19: {
                AssistanceHudFragment fragment = (AssistanceHudFragment) target;
                fragment.refreshViews();
                return;
            }
            case 20: {
                SpeechDialogFragment fragment = (SpeechDialogFragment) target;
                SpeechDialogHost host = fragment.getDialogHost();

                // Without a host there is nothing to notify, so the call is skipped.
                if (host != null) {
                    SpeechDialogFragment.notifyHost(fragment, host);
                }

                return;
            }
            case 21: {
                SpeechDialogFragment fragment = (SpeechDialogFragment) target;
                SpeechDialogHost host = fragment.getDialogHost();

                // The host is cast to WebRtcActivity, which replays the fragment's current text.
                if (host != null) {
                    ((WebRtcActivity) host).replaySpeech(fragment.getText());
                }

                return;
            }
            case 23: {
                ((LifecycleListener) target).onHide();
                return;
            }
            case 24: {
                ((LifecycleListener) target).onShow();
                return;
            }
            case 25: {
                ((SelectableViewHolder) target).updateFocus();
                return;
            }
            case 26: {
                SelectableViewHolder.notifyClick((SelectableViewHolder) target);
                return;
            }
            case 27: {
                SelectableViewHolder.showInfoDialog((SelectableViewHolder) target);
                return;
            }
            case 28: {
                CompanySelectionViewHolder.showInfoDialog((CompanySelectionViewHolder) target);
                return;
            }
            default: {
                // Any unlisted kind treats the target as a CompanySelectionViewHolder and passes
                // it to its info listener, if one is set.
                CompanySelectionViewHolder holder = (CompanySelectionViewHolder) target;
                ActivityConsumer listener = holder.infoListener;

                if (listener != null) {
                    listener.accept(holder);
                }

                return;
            }
        }
    }

    @Override
    public final void onRelease(long memory) {
        switch (kind) {
            // Kind 13 deletes a trackable and every other kind deletes a model; both pass on the
            // same long they received.
            case 13: {
                InputManager.deleteTrackable(memory);
                return;
            }
            default: {
                InputManager.deleteModel(memory);
                return;
            }
        }
    }

    @Override
    public final Object build() {
        switch (kind) {
            // Each call builds a new object: kinds 2 and 3 give the customer or expert chat
            // message handler, 8 an image viewer fragment, and any other kind a LayoutResources.
            case 2: {
                return new CustomerIncomingChatMessageHandler();
            }
            case 3: {
                return new ExpertIncomingChatMessageHandler();
            }
            case 8: {
                androidx.fragment.app.Fragment fragment = new ImageViewerFragment();
                // Retaining the instance keeps the fragment across configuration changes instead
                // of recreating it.
                fragment.setRetainInstance(true);
                return fragment;
            }
            default: {
                return new LayoutResources();
            }
        }
    }

    @Override
    public final View e(Context context) {
        switch (kind) {
            // Kind 9 shows the docked screenshot drawable cropped to fill; every other kind shows
            // the floating one scaled to fit inside.
            case 9: {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.screenshots_docked);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return imageView;
            }
            default: {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.screenshots_floating);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                return imageView;
            }
        }
    }

    @Override
    public final Bitmap g() {
        switch (kind) {
            // Kind 0 reads the background logo image and any other kind reads the plain logo
            // image; both decode the stored string into a Bitmap.
            case 0: {
                return PersistenceHelper.decodeBitmap(StorageManager.getString("app_skin.theme.background_logo_image"));
            }
            default: {
                return PersistenceHelper.decodeBitmap(StorageManager.getString("app_skin.theme.logo_image"));
            }
        }
    }

    /**
     * Fixes kind at 23, so a_4 calls onHide on its LifecycleListener target.
     */
    public UiActionDispatcher(LayoutResources resources) {
        this.kind = 23;
    }

    /**
     * Fixes kind at 24, so a_4 calls onShow on its target.
     */
    public UiActionDispatcher(LayoutResources resources, boolean flag) {
        this.kind = 24;
    }
}
