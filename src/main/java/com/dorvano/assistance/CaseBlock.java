/*
 * Runs one action when b() is called, chosen by the kind fixed at construction and applied to the
 * payload object. Each of kinds 0 to 13 casts the payload to the type its action needs, so a
 * payload of the wrong type for its kind fails with a ClassCastException. Every other kind treats
 * the payload as a Blocks.SimpleCompletionBlock. MeetingController.requestStop builds kind 0 as
 * the success side of its stop completion, so a confirmed stop reaches the current meeting handler
 * first.
 */
package com.dorvano.assistance;

import androidx.fragment.app.Fragment;

import com.dorvano.assistance.speech.SpeechRecorder;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.customer.CustomerIdentitySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerQueueSelectionFragment;
import com.dorvano.client.layout.fragments.expert.ChannelJoinFragment;
import com.dorvano.client.layout.fragments.expert.ChannelJoinTask;
import com.dorvano.client.layout.fragments.expert.ChatTaskRunnable;
import com.dorvano.client.layout.fragments.expert.ExpertCustomerInvitationFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.OperationFinisher;
import com.syvonia.jfkit.core.operations.AsynchronousOperation;
import com.syvonia.jfkit.data.Blocks;

import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;
import app.dispatch.CallbackDispatcher;
import app.dispatch.DeferredEvent;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.device.MainThreadHandlers;

public final class CaseBlock implements Blocks.Block {
    /**
     * Selects the branch in b(). It is final, so one instance always runs the same action.
     */
    public final int kind;
    /**
     * The object the chosen action works on; it is stored untyped and only cast when b() runs.
     */
    public final Object payload;

    public CaseBlock(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void b() {
        Object out = this.payload;
        switch (this.kind) {
            case 0:
                // Lets the registered meeting handler, if any, react to the stop before the
                // wrapped completion is finished.
                MeetingController.stopCurrent((Blocks.SimpleCompletion) out);
                return;
            case 1: {
                SpeechRecorder recorder = (SpeechRecorder) out;
                recorder.setStarted(false);
                AppLog.infoTagged(recorder, "Recorder stopped.");
                return;
            }
            case 2: {
                CustomerQueueSelectionFragment fragment = (CustomerQueueSelectionFragment) out;
                int noId = CustomerQueueSelectionFragment.NO_ID;
                // The fragment work is not run on the calling thread; it is posted to the main
                // thread as a DeferredEvent of kind 17.
                MainThreadHandlers.runOnMainThread(new DeferredEvent(17, fragment));
                return;
            }
            case 3:
                CustomerIdentitySelectionFragment.clearAdapterSelection((CustomerIdentitySelectionFragment) out);
                return;
            case 4:
                AppLog.infoTagged((LogTagSupplier) out, "Entered chat channel.");
                return;
            case 5:
                AppLog.infoTagged((ExpertChatChannelFragment) out, "Exited from chat channel.");
                return;
            case 6: {
                ChannelJoinFragment fragment = (ChannelJoinFragment) out;
                // Passes the join work to the fragment's UI thread as a ChannelJoinTask of kind 0
                // instead of running it here.
                fragment.runOnUiThread(new ChannelJoinTask(fragment, 0));
                return;
            }
            case 7: {
                ExpertChatRoomFragment fragment = (ExpertChatRoomFragment) out;
                int noId = ExpertChatRoomFragment.NO_ID;
                fragment.runOnUiThread(new ChatTaskRunnable(fragment, 1));
                return;
            }
            case 8: {
                Fragment fragment = (ExpertCustomerInvitationFragment) out;
                // Both the OK label and the message text come from the fragment's resources, so
                // the fragment must still be attached when this runs.
                LabeledBlock okButton = new LabeledBlock(fragment.getString(R.string.general_ok), null);
                DialogManager.showMessage(
                        fragment.getString(R.string.operator_customer_invitation_sms_sent),
                        null, null, okButton,
                        null, 4000);
                return;
            }
            case 9:
                ((AsynchronousOperation) out).f();
                return;
            case 10:
                ((CompositeBlock) out).e(false);
                return;
            case 11:
                ChatRoomsStore.loadUnreadCounts((CallbackDispatcher) out);
                return;
            // Kinds 12 and 13 make the same call on an OperationFinisher.
            case 12:
                ((OperationFinisher) out).e(false);
                return;
            case 13:
                ((OperationFinisher) out).e(false);
                return;
            // Any kind outside 0 to 13, for example 14 or -1, lands here and calls h with a null
            // error and true.
            default:
                ((Blocks.SimpleCompletionBlock) out).h(null, true);
        }
    }
}
