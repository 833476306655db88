/*
 * Carries a type code and two untyped objects. run() switches on the code, casts both objects to
 * the classes that case expects, and calls into ExpertActivity, CustomerActivity,
 * BarcodeScannerActivity or ExpertSignInActivity. Which field holds the activity depends on the
 * case. Types 0 and 7 to 11 read it from target. Types 1 to 6 and the default read it from
 * payload, and for type 3 payload holds a weak reference to it. The creator must pair each code
 * with objects of matching classes, because a mismatch shows up as a ClassCastException only when
 * run() executes. Any code other than 0 to 11 starts expert sign-in.
 */
package com.dorvano.client.layout.activities;

import androidx.appcompat.app.AlertDialog;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.common.util.concurrent.ListenableFuture;

import errors.ErrorCode;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.fragments.common.WelcomeFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.client.layout.fragments.expert.ListAddFunction;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.AssistanceKickedData;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Customer2;
import com.dorvano.data.Dimensions;
import com.dorvano.data.ErrorInfo;
import com.dorvano.data.Expert;
import com.dorvano.data.ItemType;
import com.dorvano.data.ProfileInfo;
import com.syvonia.jfkit.data.Error;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class ActivityDispatchRunnable implements Runnable
{
    /**
     * Holds the expert activity for types 0 and 7 to 11. For the other types it holds the data: a
     * camera-provider future, a description string, customer data, kick data, error info, an
     * assistance object or, by default, the expert.
     */
    public final Object target;
    /**
     * Holds the activity, or a weak reference to it for type 3, for types 1 to 6 and the default.
     * For the expert types it holds the data: an Error, Dimensions, a chat message, profile info
     * or the core manager.
     */
    public final Object payload;
    /**
     * Selects the branch in run(); it is set once at construction and read only there.
     */
    public final int type;


    /**
     * Stores the expert activity in target, which is where the expert-side cases read it from.
     */
    public ActivityDispatchRunnable(ExpertActivity activity, Object payload, int type)
    {
        this.type = type;
        this.target = activity;
        this.payload = payload;
    }


    /**
     * Takes the same three values in a different order and stores each exactly as given, so the
     * caller decides which slot carries the activity.
     */
    public ActivityDispatchRunnable(Object payload, int type, Object target)
    {
        this.type = type;
        this.payload = payload;
        this.target = target;
    }


    @Override
    public void run()
    {
        Object target = this.target;
        Object payload = this.payload;
        switch (type) {
            case 0: {
                ErrorCode errorCode;
                ExpertActivity activity = (ExpertActivity) target;
                Error error = (Error) payload;
                final int UNSET_STATE = ExpertActivity.UNSET_STATE;

                // process error (by error code ordinal).
                String message = null;
                // fromCode may return null. In that case the switch is skipped and message stays
                // null, as it also does for any ordinal other than 1, 3, 4, 8 and 9.
                errorCode = ErrorCode.fromCode(error.b());
                // Branches are chosen by ordinal position in the ErrorCode enum, so reordering its
                // constants changes which text is shown.
                if (errorCode != null) switch (errorCode.ordinal()) {
                    case 1: {
                        message = activity.getString(R.string.error_acd_start_session_failure_reason_denied);
                    } break;

                    case 4: {
                        message = activity.getString(R.string.error_acd_start_session_failure_reason_user_busy);
                    } break;

                    case 3: {
                        message = activity.getString(R.string.error_acd_start_session_failure_reason_user_banned);
                    } break;

                    case 9: {
                        message = activity.getString(R.string.error_acd_start_session_failure_reason_nolicense);
                    } break;

                    case 8: {
                        message = activity.getString(R.string.error_acd_start_session_failure_reason_no_user);
                    } break;
                }

                // create alert dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                // The title is always the start-session failure text; only the message varies with
                // the error code.
                dialog.setTitle(R.string.error_acd_start_session_description);
                dialog.setMessage(message);
                // A null listener leaves the OK button with only its default behaviour of
                // dismissing the dialog.
                dialog.setPositiveButton(R.string.general_ok, null);
                dialog.create().show();
            } break;

            case 1: {
                // Here payload is the scanner activity and target is the camera-provider future,
                // the reverse of the expert cases.
                BarcodeScannerActivity.bindCamera((BarcodeScannerActivity) payload, (ListenableFuture<ProcessCameraProvider>) target);
            } break;

            case 2: {
                CustomerActivity activity = (CustomerActivity) payload;
                String description = (String) target;
                final int UNSET_CODE = CustomerActivity.UNSET_CODE;

                // show description.
                WelcomeFragment fragment = (WelcomeFragment) activity.getFragments().defaultFragment.getIfCreated();
                // getIfCreated can return null when the welcome fragment has not been built; the
                // description is then dropped.
                if (fragment != null) {
                    fragment.setMessage(description);
                }
            } break;

            case 3: {
                Reference reference = (WeakReference) payload;
                Customer2 data = (Customer2) target;
                final int UNSET_CODE = CustomerActivity.UNSET_CODE;
                // The activity may already have been collected. The reference then yields null and
                // no session is connected.
                CustomerActivity activity = (CustomerActivity) reference.get();
                if (activity != null) {
                    activity.connectWithSession(data);
                }
            } break;

            case 4: {
                CustomerActivity.showAssistanceEndedDialog((CustomerActivity) payload, (AssistanceKickedData) target);
            } break;

            case 5: {
                CustomerActivity.launchAssistanceActivity((CustomerActivity) payload, (ErrorInfo) target);
            } break;

            // The assistance object is recorded as pending on the activity first, and then the
            // same object is passed to requestAssistance.
            case 6: {
                CustomerActivity activity = (CustomerActivity) payload;
                Object assistance = target;

                // set pending.
                CustomerActivity.setPendingAssistance(activity, assistance);
                // activate pending session.
                activity.requestAssistance(assistance);
            } break;

            case 7: {
                ExpertActivity.updateUsersBadge((ExpertActivity) target, (Dimensions) payload);
            } break;

            case 8: {
                ExpertActivity activity = (ExpertActivity) target;
                ChatMessage2 message = (ChatMessage2) payload;
                final int UNSET_STATE = ExpertActivity.UNSET_STATE;

                // show chat room.
                ExpertChatRoomFragment chatRoom = (ExpertChatRoomFragment) activity.getTabsHolder().chatRoomFragment.get();
                // Unlike type 10, this path uses get() rather than getIfCreated() and makes no
                // null check before setting the customer.
                chatRoom.setCustomer(message);
                FragmentStackController backStack = activity.backStack;
                // A chat room already on the back stack is popped back to rather than pushed
                // again, so one fragment instance is not stacked twice.
                if (backStack.containsFragment(chatRoom)) {
                    backStack.popUntil(chatRoom, false);
                } else {
                    backStack.push(chatRoom);
                }
            } break;

            case 9: {
                ExpertActivity.updateChatRoomStatus((ExpertActivity) target, (ProfileInfo) payload);
            } break;

            case 10: {
                ExpertActivity activity = (ExpertActivity) target;
                ChatRoomMessage message = (ChatRoomMessage) payload;
                ExpertChatRoomFragment chatRoom;
                final int UNSET_STATE = ExpertActivity.UNSET_STATE;

                // check whether chat room is visible.
                chatRoom = (ExpertChatRoomFragment) activity.getTabsHolder().chatRoomFragment.getIfCreated();
                // A chat room that has not been created receives nothing, and the message is not
                // kept for later.
                if (chatRoom != null) {
                    ItemType itemType = message.getType();
                    // A WRITING item only starts the typing indicator. Any other type first
                    // removes the indicator with the same id and then adds the message, so the
                    // indicator is gone before the real message is listed.
                    if (itemType == ItemType.WRITING) {
                        // notify in-writing messages.
                        chatRoom.startWritingMessage(message);
                    } else  {
                        // clear writing messages.
                        chatRoom.removeWritingMessage(message.getId());
                        // add actual message to list.
                        chatRoom.updateMessages(new ListAddFunction(message, 2));
                    }
                }
            } break;

            case 11: {
                ExpertActivity activity = (ExpertActivity) target;
                ExpertCoreManager manager = (ExpertCoreManager) payload;

                // update badge.
                int badge = ExpertActivity.sumUnreadCounts(manager.getChannels());
                // The sum from sumUnreadCounts over the manager's channels is passed straight to
                // setUnreadBadge.
                activity.setUnreadBadge(badge);
            } break;

            default: {
                // Reached by every type code outside 0 to 11, including negative ones; payload
                // must be the sign-in activity and target the expert.
                ExpertSignInActivity.beginSignIn((ExpertSignInActivity) payload, (Expert) target);
            } break;
        }
    }
}
