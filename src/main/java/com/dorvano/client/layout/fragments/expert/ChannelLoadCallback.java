/*
 * Success and failure callback for ExpertSelectionFragment requests that hands every outcome to
 * the UI thread. On success, type 0 sends a ContactEntry array to ChannelTask kind 0 for display.
 * Any other type treats success as a completed operator change and runs OperatorActionTask kind 1.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.data.ContactEntry;
import com.syvonia.jfkit.data.Blocks;

public final class ChannelLoadCallback implements Blocks.SuccessBlock, Blocks.FailureBlock
{
    public final int type;
    public final ExpertSelectionFragment owner;

    public ChannelLoadCallback(ExpertSelectionFragment owner, int type)
    {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void a_4(Object object) {
        switch (type) {
            case 0: {
                ContactEntry[] contacts = (ContactEntry[]) object;
                owner.runOnUiThread(new ChannelTask(owner, contacts, 0));
                break;
            }
            default: {
                com.dorvano.data.ChatChannelInvitedOrKickedOrUpdatedData data = (com.dorvano.data.ChatChannelInvitedOrKickedOrUpdatedData) object;
                owner.runOnUiThread(new OperatorActionTask(owner, 1));
                break;
            }
        }
    }

    @Override
    public void i(Throwable error) {
        // Type 1 uses the Throwable constructor, which produces OperatorActionTask kind 2, the
        // operator-search failure. Every other type reports a failed save through kind 0.
        switch (type) {
            case 1: {
                ExpertSelectionFragment target = owner;
                target.runOnUiThread(new OperatorActionTask(target, error));
                break;
            }
            default: {
                owner.runOnUiThread(new OperatorActionTask(owner, 0));
                break;
            }
        }
    }
}
