/*
 * Runs on an ExpertNetworkManager's executor and sends EXPERT_CHAT_CHANNEL_FETCH_MESSAGES,
 * expecting a ChatMessage[] reply and passing no request options. Fields are stored as Object and
 * cast back to their constructor types in a_4. primary and mode go into the CallbackTask request
 * payload. The log tag, value and caller completion feed both ChatChannelBlock2 handlers.
 */
package app.auth;

import app.callback2.CallbackTask;
import app.callbacks.LogTagSupplier;
import com.dorvano.core.managers.ChatChannelBlock2;
import com.dorvano.data.ChatMessage;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

/**
 * Fetches an expert chat channel's messages over the socket (a_4).
 */
public final class DeferredTask implements Executor.ExecutorBlock {
    /**
     * Declared as Object, but the constructor only ever stores a String, LogTagSupplier, String
     * and Blocks.Completion, so the casts in a_4 hold.
     */
    public final Object primary;
    public final int mode;
    public final Object tag;
    public final Object value;
    public final Object callback;

    public DeferredTask(LogTagSupplier logTag, String primary, String value, Blocks.Completion completion, int mode) {
        this.primary = primary;
        this.mode = mode;
        this.tag = logTag;
        this.value = value;
        this.callback = completion;
    }

    @Override  // com.syvonia.jfkit.utilities.Executor$ExecutorBlock
    public final void a_4(Object owner) {
        String primary = (String)this.primary;
        LogTagSupplier logTag = (LogTagSupplier)this.tag;
        String value = (String)this.value;
        Blocks.Completion completion = (Blocks.Completion)this.callback;
        ExpertNetworkManager networkManager = (ExpertNetworkManager)owner;
        // Both handlers share the log tag, value and caller completion, and differ only in their
        // last argument, 14 or 20.
        ChatChannelBlock2 block = new ChatChannelBlock2(logTag, value, completion, 14);
        ChatChannelBlock2 falbackHandler = new ChatChannelBlock2(logTag, value, completion, 20);
        Blocks.Completion fetchCompletion = new Blocks.Completion<>(block, falbackHandler);
        SocketEmitter socketHandler = networkManager.createSocketHandler();
        CallbackTask doneHandler = new CallbackTask(primary, this.mode, 5);
        socketHandler.sendRequestWithOptions(SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_MESSAGES, doneHandler, ChatMessage[].class, null, fetchCompletion);
    }
}
