/*
 * Starts one chat-channel operation on an expert manager's network client: kind 0 enters the
 * channel, kind 1 exits it, and any other kind deletes it. Each branch wraps the caller's
 * completion in a new SimpleCompletion, built from a follow-up block and a
 * SimpleCompletionHandler. It then checks the channel ID, logs the action, and schedules a
 * ChatActionBlock on the client's executor, whose last argument picks the server action. The
 * follow-up blocks receive the channel, the caller's completion and item.
 */
package com.dorvano.core.managers;

import android.text.TextUtils;

import app.auth.ChatActionBlock;
import app.auth.ExpertNetworkManager;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import errors.ErrorCode;
import errors.ErrorFactory;
import app.dispatch.StringUtils;

import com.dorvano.data.ChatChannel;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

import java.util.Locale;

@SuppressWarnings("ClassCanBeRecord")
public final class ChatChannelBlock3 implements Executor.ExecutorBlock {

    public final int kind;

    public final ChatChannel channel;

    /**
     * Executor that is handed on to the follow-up blocks; a_4 itself schedules work on the
     * client's executor, not on this one.
     */
    public final Executor item;

    public final Blocks.SimpleCompletion completion;

    public ChatChannelBlock3(int kind, ChatChannel channel, Blocks.SimpleCompletion completion, Executor item) {
        this.kind = kind;
        this.channel = channel;
        this.item = item;
        this.completion = completion;
    }

    @Override
    public final void a_4(Object object) {
        // The argument must be an ExpertCoreManager, or this cast throws; it is then used only
        // through its ServerConnectionManager type to reach the client.
        ServerConnectionManager manager = (ExpertCoreManager) object;
        switch (kind) {
            default: {
                ExpertNetworkManager expertNetworkManager = (ExpertNetworkManager) manager.getClient();
                // Delete path: the follow-up is DeferredTask variant 1 and the caller's completion
                // is wrapped by handler variant 13. Enter uses DeferredTask 0 with handler 7, and
                // exit uses ExecutorTaskBlock with handler 6.
                Blocks.SimpleCompletion simpleCompletion = new Blocks.SimpleCompletion(new DeferredTask(1, channel, completion, item), new SimpleCompletionHandler(completion, 13));
                String channelId = channel.getChannelId();
                // A null or empty channel ID never reaches the executor: a MISSING_DATA error is
                // passed to d of the wrapping completion, together with true.
                if (TextUtils.isEmpty(channelId)) {
                    simpleCompletion.d(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing channelID.", null), true);
                } else {
                    Locale locale = Locale.US;
                    // For ID abc the details text is channelID = 'abc'; the same text goes into
                    // the log line and into the ChatActionBlock.
                    String details = StringUtils.concat("channelID = '", channelId, "'");
                    LogTagSupplier logTagSupplier = expertNetworkManager.getLogTag();
                    AppLog.infoTagged(logTagSupplier, "Deleting chat channel. [" + details + "]");
                    // Action code 1 goes with this delete branch, 3 with exit and 4 with enter.
                    // The handler variant 1 passed alongside wraps the same combined completion.
                    expertNetworkManager.getExecutor().b(new ChatActionBlock(channelId, logTagSupplier, details, simpleCompletion, 1), new SimpleCompletionHandler(simpleCompletion, 1));
                }
                return;
            }
            case 1: {
                ExpertNetworkManager expertNetworkManager = (ExpertNetworkManager) manager.getClient();
                Blocks.SimpleCompletion simpleCompletion = new Blocks.SimpleCompletion(new ExecutorTaskBlock(item, completion, 1), new SimpleCompletionHandler(completion, 6));
                String channelId = channel.getChannelId();
                if (TextUtils.isEmpty(channelId)) {
                    simpleCompletion.d(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing channelID.", null), true);
                } else {
                    Locale locale = Locale.US;
                    String details = StringUtils.concat("channelID = '", channelId, "'");
                    LogTagSupplier logTagSupplier = expertNetworkManager.getLogTag();
                    AppLog.infoTagged(logTagSupplier, "Exiting from chat channel. [" + details + "]");
                    expertNetworkManager.getExecutor().b(new ChatActionBlock(channelId, logTagSupplier, details, simpleCompletion, 3), new SimpleCompletionHandler(simpleCompletion, 1));
                }
                return;
            }
            case 0: {
                ExpertNetworkManager expertNetworkManager = (ExpertNetworkManager) manager.getClient();
                Blocks.SimpleCompletion simpleCompletion2 = new Blocks.SimpleCompletion(new DeferredTask(0, channel, completion, item), new SimpleCompletionHandler(completion, 7));
                String channelId = channel.getChannelId();
                if (TextUtils.isEmpty(channelId)) {
                    simpleCompletion2.d(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing channelID.", null), true);
                } else {
                    Locale locale = Locale.US;
                    String details = StringUtils.concat("channelID = '", channelId, "'");
                    LogTagSupplier logTagSupplier = expertNetworkManager.getLogTag();
                    AppLog.infoTagged(logTagSupplier, "Entering in chat channel. [" + details + "]");
                    expertNetworkManager.getExecutor().b(new ChatActionBlock(channelId, logTagSupplier, details, simpleCompletion2, 4), new SimpleCompletionHandler(simpleCompletion2, 1));
                }
                return;
            }
        }
    }

}
