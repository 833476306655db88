/*
 * Fetches the list of chat channels in two stages, and the mode chooses the stage. In the first
 * stage the result is the ExpertCoreManager: the fetch is logged, and a SignInBlock with a
 * SpeechResponseBlock fallback is submitted to the network client's executor. In the second stage
 * the result is the ChatChannel array, which a BlockDispatcher passes to the caller's completion.
 * A fresh fetcher in mode 0 joins the two stages, and the same completion is carried through both.
 */
package com.dorvano.core.managers;

import app.auth.ExpertNetworkManager;
import app.auth.SignInBlock;
import app.callbacks.AppLog;
import app.callbacks.BlockDispatcher;
import app.callbacks.LogTagSupplier;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.data.ChatChannel;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

public final class ChannelListFetcher
    implements Blocks.SuccessBlock, Executor.ExecutorBlock
{
    public final Executor executor;

    public final Blocks.SimpleCompletion completion;
    /**
     * Selects the branch in a_4: 0 handles the fetched channel array, and any other value starts
     * the fetch.
     */
    public final int mode;

    public ChannelListFetcher(Executor executor, Blocks.SimpleCompletion completion, int mode)
    {
        this.mode = mode;
        this.executor = executor;
        this.completion = completion;
    }

    @Override
    public void a_4(Object result)
    {
        switch (mode)
        {
            default:
            {
                ExpertCoreManager manager = (ExpertCoreManager) result;

                ExpertNetworkManager client = (ExpertNetworkManager) manager.getClient();

                Blocks.SimpleCompletion completion = this.completion;

                // The local executor declared below shadows the field only from its declaration
                // on, so this mode 0 stage still gets the stored executor. The array therefore
                // comes back into a_4 through case 0, and the other path reaches the completion
                // through a SimpleCompletionHandler.
                Blocks.Completion block = new Blocks.Completion(
                        new ChannelListFetcher(executor, completion, 0),
                        new SimpleCompletionHandler(completion, 5));

                LogTagSupplier logTag = client.getLogTag();
                AppLog.infoTagged(logTag, "Fetching list of chat channels.");

                Executor executor = client.getExecutor();

                SignInBlock next = new SignInBlock(logTag, block, 7);
                SpeechResponseBlock fallback = new SpeechResponseBlock(1, block);
                // This submits to the client's executor, while case 0 later submits to the
                // executor stored in this fetcher.
                executor.b(next, fallback);
                break;
            }
            case 0:
            {
                // The cast fails if a stage in mode 0 is given anything but a ChatChannel array.
                ChatChannel[] channels = (ChatChannel[]) result;

                Blocks.SimpleCompletion completion = this.completion;

                BlockDispatcher retn = new BlockDispatcher(channels, 27, completion);
                SimpleCompletionHandler next = new SimpleCompletionHandler(completion, 1);
                executor.b(retn, next);
                break;
            }
        }
    }
}
