/*
 * Runs the follow-up for a chat alert button. The action code given at construction picks which
 * static ChatAlertController handler runs on the owning controller. buildAlert creates these
 * blocks with codes 0 to 3.
 */
package com.dorvano.client.core;

import app.dialogs.DialogManager;
import app.dialogs.DialogTask;

import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;

public final class AlertActionBlock implements Blocks.Block {
    public final int action;
    public final ChatAlertController owner;

    public AlertActionBlock(final ChatAlertController owner, final int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void b() {
        // 0: open URL, 1: hand the message to the current activity, 2: compose a reply, other: apply company change
        switch (action) {
            default: {
                ChatAlertController.showCompanyChangedToast(owner);
                break;
            }
            case 0: {
                ChatAlertController.openUrl(owner);
                break;
            }
            case 1:
                MessageListener messageListener = (MessageListener) Utilities.b(
                        MessageListener.class, DialogManager.getCurrentActivity());
                // Nothing happens when the current activity gives no MessageListener, so the
                // message is not delivered.
                if (messageListener != null) {
                    ChatAlertController.deliverMessage(owner, messageListener);
                }
                break;
            case 2: {
                Operation.QueuePriority priority = DialogManager.queuePriority;
                // Queues the send-message input dialog with DialogManager's queue priority; its
                // Send button later hands the typed text to the notifier.
                DialogManager.schedule(new DialogTask(ChatAlertController.buildSendMessageDialog(owner), 29), priority);
                break;
            }
        }
    }
}
