/*
 * Callback pair for ChannelJoinFragment requests. Any success, whatever the type, posts the
 * returned ChatChannel array to ChannelTask kind 2 on the UI thread. On failure, type 1 only logs
 * a search error, while other types post ChannelJoinTask kind 1, the join-failure snackbar.
 */
package com.dorvano.client.layout.fragments.expert;

import app.callbacks.AppLog;
import com.dorvano.data.ChatChannel;
import com.syvonia.jfkit.data.Blocks;

public final class ChannelSearchCallback implements Blocks.SuccessBlock, Blocks.FailureBlock
{
    public final int type;
    public final ChannelJoinFragment owner;

    public ChannelSearchCallback(ChannelJoinFragment owner, int type)
    {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void a_4(Object object) {
        ChatChannel[] pEntryData = (ChatChannel[])object;
        owner.runOnUiThread(new ChannelTask(owner, pEntryData, 2));
    }

    @Override
    public void i(Throwable throwable) {
        switch (type) {
            case 1: {
                AppLog.errorTagged(owner, "Failed to search chat channels.");
                break;
            }
            default: {
                ChannelJoinFragment target = owner;
                target.runOnUiThread(new ChannelJoinTask(target, 1));
                break;
            }
        }
    }
}
