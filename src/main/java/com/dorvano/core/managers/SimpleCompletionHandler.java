/*
 * Handles outcomes for operations that end in a Blocks.SimpleCompletion, finished through d(error,
 * false) on failure or b(false) otherwise. The failure handler forwards the raw error for stage 1
 * and wraps it as CHAT_CHANNEL_ERROR for every other stage. The success handler picks its work by
 * stage: running a ServerConnectionManager operation, clearing the customer or the expert and
 * disconnecting, clearing the current channel, or storing received chat messages. The disconnect
 * stages create another instance of this class as the disconnect's completion block, and the
 * caller's completion is finished from that instance's h.
 */
package com.dorvano.core.managers;

import errors.ErrorCode;
import errors.ErrorFactory;
import com.dorvano.data.ChatMessage;
import com.dorvano.persistence.ChatChannelsStore;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.utilities.Executor;

import java.util.Arrays;
import java.util.List;

public final class SimpleCompletionHandler implements Executor.ExecutorBlock,
        Blocks.FailureBlock,
        Blocks.SimpleCompletionBlock,
        Blocks.SuccessBlock {

    // Selects which operation this block performs.
    public final int stage;

    public final Blocks.SimpleCompletion completion;

    public SimpleCompletionHandler(Blocks.SimpleCompletion simpleCompletion, int stage) {
        this.stage = stage;
        this.completion = simpleCompletion;
    }

    /**
     * Stages 5, 6, 7 and 12 and the default all wrap e the same way. Only stage 1, the failure
     * stage that ExecutorTaskBlock uses, passes e through unchanged.
     */
    @Override
    public void i(Throwable e) {
        switch (stage) {
            case 1:
                completion.d(e, false);
                break;
            case 5: {
                Error error = ErrorFactory.create(ErrorCode.CHAT_CHANNEL_ERROR, null, e);
                completion.d(error, false);
                break;
            }
            case 6: {
                Error error2 = ErrorFactory.create(ErrorCode.CHAT_CHANNEL_ERROR, null, e);
                completion.d(error2, false);
                break;
            }
            case 7: {
                Error error3 = ErrorFactory.create(ErrorCode.CHAT_CHANNEL_ERROR, null, e);
                completion.d(error3, false);
                break;
            }
            case 12: {
                Error error4 = ErrorFactory.create(ErrorCode.CHAT_CHANNEL_ERROR, null, e);
                completion.d(error4, false);
                break;
            }
            default: {
                Error error5 = ErrorFactory.create(ErrorCode.CHAT_CHANNEL_ERROR, null, e);
                completion.d(error5, false);
                break;
            }
        }
    }

    /**
     * Both branches ignore e and handled and call b(false). A disconnect that reports an error
     * therefore finishes the caller the same way as one that does not.
     */
    @Override
    public void h(Throwable e, boolean handled) {
        switch (stage) {
            case 4: {
                Blocks.SimpleCompletion simpleCompletion = this.completion;
                simpleCompletion.b(false);
                break;
            }
            default:
                Blocks.SimpleCompletion simpleCompletion3 = this.completion;
                simpleCompletion3.b(false);
        }
    }

    @Override
    public void a_4(Object o) {
        switch (stage) {
            case 0: {
                ServerConnectionManager manager = (ServerConnectionManager) o;
                ServerConnectionManager.runAsyncOperation(this.completion, manager);
                break;
            }
            case 2: {
                ServerConnectionManager manager2 = (ServerConnectionManager) o;
                ServerConnectionManager.runSecondaryOperation(this.completion, manager2);
                break;
            }
            case 3: {
                // The customer is cleared before disconnect starts, so it is already null when the
                // stage 4 instance reports back.
                CustomerCoreManager customerManager = (CustomerCoreManager) o;
                customerManager.setCustomer(null);
                SimpleCompletionHandler onCompletion = new SimpleCompletionHandler(completion, 4);
                customerManager.disconnect(new Blocks.SimpleCompletion((Blocks.SimpleCompletionBlock) onCompletion));
                break;
            }
            case 8: {
                // Same sequence for the expert side; stage 10 has no case of its own in h, so it
                // falls to h's default, which calls b(false).
                ExpertCoreManager expertManager = (ExpertCoreManager) o;
                expertManager.setCurrentExpert(null);
                SimpleCompletionHandler onDisconnectCompletion = new SimpleCompletionHandler(completion, 10);
                expertManager.disconnect(new Blocks.SimpleCompletion((Blocks.SimpleCompletionBlock) onDisconnectCompletion));
                break;
            }
            // Clears the current channel and completes at once, without disconnecting.
            case 9: {
                ExpertCoreManager expertManager2 = (ExpertCoreManager) o;
                expertManager2.setCurrentChannel(null);
                Blocks.SimpleCompletion simpleCompletion = this.completion;
                simpleCompletion.b(false);
                break;
            }
            default: {
                // Any other stage treats the result as ChatMessage[]. Arrays.asList wraps it as a
                // fixed-size list view, which is handed to the store before completion is called.
                ChatMessage[] messages = (ChatMessage[]) o;
                List listMessages = Arrays.asList(messages);
                ChatChannelsStore.sendMessages(listMessages);

                Blocks.SimpleCompletion simpleCompletion = this.completion;
                simpleCompletion.b(false);
            }
        }
    }
}
