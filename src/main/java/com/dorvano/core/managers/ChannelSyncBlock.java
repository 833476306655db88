package com.dorvano.core.managers;

import app.auth.ExpertNetworkManager;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.data.ChatChannel;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

/**
 * Runs on the expert core manager's executor: fetches the channel's info again and stores the
 * fresh channel (DataCompletionBlock kind 1) before the completion runs. kind is kept for the
 * caller's numbering only.
 */
public final class ChannelSyncBlock implements Executor.ExecutorBlock {

    public final int kind;
    public final ChatChannel channel;
    public final Blocks.SimpleCompletion completion;
    public final Executor executor;

    public ChannelSyncBlock(int kind, ChatChannel channel, Blocks.SimpleCompletion completion, Executor executor) {
        this.kind = kind;
        this.channel = channel;
        this.completion = completion;
        this.executor = executor;
    }

    @Override
    public final void a_4(Object object) {
        final ExpertCoreManager manager = (ExpertCoreManager) object;
        final ExpertNetworkManager client = (ExpertNetworkManager) manager.getClient();
        final LogTagSupplier logTag = manager.getLogTag();
        final String channelId = this.channel.getChannelId();
        AppLog.infoTagged(logTag, "Syncing current chat channel. [channelID = '" + channelId + "']");

        final Blocks.SimpleCompletion completion = this.completion;
        final Executor executor = this.executor;
        final Blocks.Completion info = new Blocks.Completion<>(
                fresh -> executor.b(new DataCompletionBlock((ChatChannel) fresh, completion, 1), new SimpleCompletionHandler(completion, 1)),
                new SimpleCompletionHandler(completion, 1));
        client.getExecutor().b(new ChannelInfoRequestBlock(channelId, logTag, info, 12), new SpeechResponseBlock(1, info));
    }
}
