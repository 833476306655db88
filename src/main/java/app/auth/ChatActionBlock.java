/*
 * Sends one chat-related socket request for a network manager and reports the result to a
 * SimpleCompletion; mode picks the request. Mode 0 casts the manager to CustomerNetworkManager and
 * validates a queue PIN. Every other mode casts it to ExpertNetworkManager and deletes, exits, or
 * enters a chat channel, or exits a chat room. Each branch gets an emitter from
 * createSocketHandler, builds a LogBlock that logs on success, and sends the request.
 */
package app.auth;

import androidx.annotation.NonNull;

import app.callbacks.LogTagSupplier;
import app.callbacks.ModeAction;

import com.dorvano.client.dependencies.webrtc.RequestPayload;
import com.dorvano.core.managers.ChannelOperationBlock;
import com.dorvano.core.notifications.NotificationDispatcher;
import com.dorvano.network.socket.ConstantSupplier;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketManager;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

public final class ChatActionBlock implements Executor.ExecutorBlock {

    // Selects which socket command is sent.
    public final int mode;

    /**
     * In mode 0 this goes into the RequestPayload and the log. In every other mode it is the only
     * request operand, carried by ModeAction or ConstantSupplier.
     */
    @NonNull public final String code;
    @NonNull public final LogTagSupplier logTag;
    /**
     * Only mode 0 puts this into the request. The expert modes pass it to LogBlock and
     * ChannelOperationBlock alone.
     */
    @NonNull public final String roomId;

    @NonNull public final Blocks.SimpleCompletion completion;

    /**
     * Always builds mode 0. This constructor takes roomId before logTag, the reverse of the
     * five-argument constructor.
     */
    public ChatActionBlock(@NonNull final String code, @NonNull final String roomId, @NonNull final LogTagSupplier logTag, @NonNull final Blocks.SimpleCompletion completion) {
        this.mode = 0;
        this.code = code;
        this.roomId = roomId;
        this.logTag = logTag;
        this.completion = completion;
    }

    /**
     * ExpertNetworkManager.exitChatRoom calls this with mode 2. It passes the raw company code as
     * code and the built "roomID = '...'" query as roomId.
     */
    public ChatActionBlock(@NonNull final String code, @NonNull final LogTagSupplier logTag, @NonNull final String roomId, @NonNull final Blocks.SimpleCompletion completion, final int mode) {
        this.mode = mode;
        this.code = code;
        this.logTag = logTag;
        this.roomId = roomId;
        this.completion = completion;
    }


    /**
     * The cast in each branch needs the right manager type for the mode: CustomerNetworkManager
     * for 0 and ExpertNetworkManager otherwise. A mismatch throws ClassCastException before
     * anything is sent.
     */
    @Override
    public final void a_4(@NonNull final Object manager0) {
        switch (this.mode) {
            case 0: {
                final CustomerNetworkManager manager = (CustomerNetworkManager) manager0;
                final SocketEmitter socketEmitter = manager.createSocketHandler();
                // Mode 0 is the only branch that gives code, not roomId, to LogBlock and
                // ChannelOperationBlock. Its ChannelOperationBlock also takes code before logTag.
                final Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(new LogBlock(this.logTag, this.code, this.completion, 0), new ChannelOperationBlock(this.code, this.logTag, this.completion, 2));
                // getClass() throws NullPointerException if createSocketHandler returned null, so
                // nothing is sent. Each branch repeats this step.
                socketEmitter.getClass();
                // Sends both code and roomId in a RequestPayload built with the fixed value 6.
                socketEmitter.sendRequestSimple(SocketCommand.CUSTOMER_ASSISTANCE_VALIDATE_QUEUE_PIN, new RequestPayload(6, this.code, roomId), completion);
            } break;
            case 1: {
                final ExpertNetworkManager manager2 = (ExpertNetworkManager) manager0;
                final SocketEmitter socketEmitter2 = manager2.createSocketHandler();
                final Blocks.SimpleCompletion completion2 = new Blocks.SimpleCompletion(new LogBlock(this.logTag, this.roomId, this.completion, 2), new ChannelOperationBlock(this.logTag, this.roomId, this.completion, 5));
                socketEmitter2.getClass();
                final String code = this.code;
                // ModeAction carries only code. roomId reaches just the "Chat channel deleted."
                // log and the ChannelOperationBlock.
                socketEmitter2.sendRequestSimple(SocketCommand.EXPERT_CHAT_CHANNEL_DELETE, new ModeAction(code, 12), completion2);
            } break;
            case 2: {
                final ExpertNetworkManager manager3 = (ExpertNetworkManager) manager0;
                final SocketEmitter socketEmitter3 = manager3.createSocketHandler();
                final LogBlock logBlock = new LogBlock(this.logTag, this.roomId, this.completion, 3);
                socketEmitter3.getClass();
                final SocketCommand type = SocketCommand.EXPERT_CHAT_ROOM_EXIT;
                // Unlike the other branches, no ChannelOperationBlock is built. The only handler
                // wraps LogBlock mode 3 ("Exited from chat room.") in a NotificationDispatcher.
                final Blocks.Completion completion3 = new Blocks.Completion<>((Blocks.CompletionBlock) new NotificationDispatcher(5, logBlock));
                // Queues the exit through enqueueOperation, not sendRequestSimple. The code goes
                // in a ConstantSupplier, with SocketManager.class and a null argument alongside.
                socketEmitter3.enqueueOperation(type, new ConstantSupplier(this.code), SocketManager.class, null, completion3);
            } break;
            case 3: {
                final ExpertNetworkManager manager4 = (ExpertNetworkManager) manager0;
                final SocketEmitter socketEmitter4 = manager4.createSocketHandler();
                final Blocks.SimpleCompletion simpleCompletion = new Blocks.SimpleCompletion(new LogBlock(this.logTag, this.roomId, this.completion, 6), new ChannelOperationBlock(this.logTag, this.roomId, this.completion, 8));
                socketEmitter4.getClass();
                socketEmitter4.sendRequestSimple(SocketCommand.EXPERT_CHAT_CHANNEL_EXIT, new ModeAction(this.code, 12), simpleCompletion);
            } break;
            // Any mode other than 0 to 3 lands here and sends a channel-enter request, which
            // LogBlock mode 5 logs on success.
            default: {
                final ExpertNetworkManager manager5 = (ExpertNetworkManager) manager0;
                final SocketEmitter socketEmitter5 = manager5.createSocketHandler();
                final Blocks.SimpleCompletion simpleCompletion2 = new Blocks.SimpleCompletion(new LogBlock(this.logTag, this.roomId, this.completion, 5), new ChannelOperationBlock(this.logTag, this.roomId, this.completion, 6));
                socketEmitter5.getClass();
                socketEmitter5.sendRequestSimple(SocketCommand.EXPERT_CHAT_CHANNEL_ENTER, new ModeAction(this.code, 12), simpleCompletion2);
            }
        }
    }
}
