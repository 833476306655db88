package com.dorvano.core.managers;

import app.auth.ExpertNetworkManager;
import app.callbacks.LogTagSupplier;
import app.callbacks.ModeAction;

import com.dorvano.data.ChatChannel;
import com.dorvano.network.socket.SocketCommand;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

/**
 * Runs on the expert network manager's executor and asks the server for one chat channel's info;
 * the completion receives the ChatChannel. writerMode is the ModeAction mode that writes the
 * channel id into the request.
 */
@SuppressWarnings("ClassCanBeRecord")
public final class ChannelInfoRequestBlock implements Executor.ExecutorBlock {

    public final String channelId;
    public final LogTagSupplier logTag;
    public final Blocks.Completion completion;
    public final int writerMode;

    public ChannelInfoRequestBlock(String channelId, LogTagSupplier logTag, Blocks.Completion completion, int writerMode) {
        this.channelId = channelId;
        this.logTag = logTag;
        this.completion = completion;
        this.writerMode = writerMode;
    }

    @Override
    public final void a_4(Object object) {
        ((ExpertNetworkManager) object).createSocketHandler().sendRequestWithOptions(SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_INFO,
                new ModeAction(this.channelId, this.writerMode), ChatChannel.class, null, this.completion);
    }
}
