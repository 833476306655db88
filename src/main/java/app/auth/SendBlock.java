/*
 * Sends one socket request for a customer or expert sign-in, or to enter an expert chat room, and
 * reports failures back to a caller's completion. The constructor fixes kind, code, identifier,
 * log tag supplier and callback. Later a_4 receives a network manager, casts it according to kind,
 * and builds success and failure blocks that carry the same callback and tag supplier forward. For
 * the sign-in kinds those blocks are SignInBlock instances whose kind picks the matching reply
 * handler, so the two classes must agree on kind numbers. The i method is the failure path: it
 * logs a kind-specific message naming code and identifier and passes the error on to callback.
 */
package app.auth;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.dispatch.HashUtils;
import app.responses.SignInResult;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.dependencies.webrtc.RequestPayload;
import com.dorvano.core.managers.ChatChannelBlock2;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.Expert;
import com.dorvano.network.socket.ChatMessageCallback;
import com.dorvano.network.socket.ConstantSupplier;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

import java.util.Locale;

public final class SendBlock implements Executor.ExecutorBlock, Blocks.FailureBlock {

    /**
     * Every branch logs at error level through logTagSupplier and then calls b on callback with
     * the original error and false, so only the log text differs by kind. Kinds without a case of
     * their own, such as 0, 1 and 6, fall to the default text-message wording.
     */
    @Override
    public void i(Throwable error) {
        Locale locale = Locale.US;
        String message;
        switch (kind) {
            case 2: {
                message = HashUtils.concat(
                    "Failed to send chat room text message. [companyCode = '", code, "'; identifier = '", identifier, "']"
                );
                AppLog.errorTagged(logTagSupplier, message);
                Blocks.Completion target = callback;
                target.b(error, false);
                return;
            }
            case 3: {
                message = HashUtils.concat(
                    "Failed to send chat room workflow execution message. [companyCode = '", code, "'; identifier = '", identifier, "']"
                );
                AppLog.errorTagged(logTagSupplier, message);
                Blocks.Completion target = callback;
                target.b(error, false);
                return;
            }
            case 4: {
                message = HashUtils.concat(
                    "Failed to send chat room image message. [companyCode = '", code, "'; identifier = '", identifier, "']"
                );
                AppLog.errorTagged(logTagSupplier, message);
                Blocks.Completion target = callback;
                target.b(error, false);
                return;
            }
            case 5: {
                message = HashUtils.concat(
                    "Failed to send chat room image message. [companyCode = '", code, "'; identifier = '", identifier, "']"
                );
                AppLog.errorTagged(logTagSupplier, message);
                Blocks.Completion target = callback;
                target.b(error, false);
                return;
            }
            // Kinds 7 and 8 label code as customerCode in the log, while the other branches label
            // the same field as companyCode.
            case 7: {
                message = HashUtils.concat(
                    "Failed to send chat room image message. [customerCode = '", code, "'; identifier = '", identifier, "']"
                );
                AppLog.errorTagged(logTagSupplier, message);
                Blocks.Completion target = callback;
                target.b(error, false);
                return;
            }
            case 8: {
                message = HashUtils.concat(
                    "Failed to send chat room text message. [customerCode = '", code, "'; identifier = '", identifier, "']"
                );
                AppLog.errorTagged(logTagSupplier, message);
                Blocks.Completion target = callback;
                target.b(error, false);
                return;
            }
            default: {
                message = HashUtils.concat(
                    "Failed to send chat room text message. [companyCode = '", code, "'; identifier = '", identifier, "']"
                );
                AppLog.errorTagged(logTagSupplier, message);
                Blocks.Completion target = callback;
                target.b(error, false);
                return;
            }
        }
    }

    /**
     * For kinds 0 and 1, manager must be a CustomerNetworkManager; for every other kind it must be
     * an ExpertNetworkManager. A mismatched object makes the cast throw ClassCastException before
     * any request is sent.
     */
    @Override
    public void a_4(Object manager) {
        switch (kind) {
            case 0: {
                SocketEmitter socketHandler = ((CustomerNetworkManager) manager).createSocketHandler();
                // SignInBlock kind 5 casts the reply to SignInResult, which matches the result
                // type requested below, and logs the customer code before passing the result to
                // callback.
                SignInBlock signInBlock = new SignInBlock(logTagSupplier, callback, 5);
                ChatChannelBlock2 chatChannelBlock = new ChatChannelBlock2(code, logTagSupplier, callback, 4);
                Blocks.Completion completion =
                    new Blocks.Completion<>(signInBlock, chatChannelBlock);
                // Two payloads are built from the same identifier and code with different numeric
                // tags: one is the request itself and one is the extra options argument.
                socketHandler.sendRequestWithOptions(
                    SocketCommand.CUSTOMER_MEMBER_SIGN_IN,
                    new RequestPayload(3, identifier, code),
                    SignInResult.class,
                    new RequestPayload(4, identifier, code),
                    completion
                );
                return;
            }
            case 1: {
                SocketEmitter socketHandler = ((CustomerNetworkManager) manager).createSocketHandler();
                // SignInBlock kind 6 treats the reply as a Customer2 and logs it as a guest
                // sign-in.
                SignInBlock signInBlock = new SignInBlock(logTagSupplier, callback, 6);
                ChatChannelBlock2 chatChannelBlock = new ChatChannelBlock2(code, logTagSupplier, callback, 5);
                Blocks.Completion completion =
                    new Blocks.Completion<>(signInBlock, chatChannelBlock);
                // Unlike kind 0, the raw reply is requested as a String and goes to an outer
                // completion whose two blocks are each given the inner completion. The sign-in
                // blocks above are therefore reached only through those wrappers.
                socketHandler.sendRequestWithOptions(
                    SocketCommand.CUSTOMER_GUEST_SIGN_IN,
                    new RequestPayload(5, code, identifier),
                    String.class,
                    null,
                    new Blocks.Completion<>(
                        new ChatMessageCallback(1, code, identifier, completion),
                        new SpeechResponseBlock(1, completion)
                    )
                );
                return;
            }
            case 6: {
                // Chat-room entry goes through enqueueOperation rather than
                // sendRequestWithOptions, with code supplied as a constant and the reply typed as
                // ChatRoomCustomerUpdate.
                SocketEmitter socketHandler = ((ExpertNetworkManager) manager).createSocketHandler();
                // Both blocks take the same tag supplier, identifier and callback and differ only
                // by the numbers 16 and 17. Unlike the other branches, these blocks are given
                // identifier rather than code.
                ChatChannelBlock2 successBlock = new ChatChannelBlock2(logTagSupplier, identifier, callback, 16);
                ChatChannelBlock2 failureBlock = new ChatChannelBlock2(logTagSupplier, identifier, callback, 17);
                Blocks.Completion completion =
                    new Blocks.Completion<>(successBlock, failureBlock);
                socketHandler.enqueueOperation(
                    SocketCommand.EXPERT_CHAT_ROOM_ENTER,
                    new ConstantSupplier(code),
                    ChatRoomCustomerUpdate.class,
                    null,
                    completion
                );
                return;
            }
            default: {
                SocketEmitter socketHandler = ((ExpertNetworkManager) manager).createSocketHandler();
                // SignInBlock kind 10 has no case of its own and falls to its default branch,
                // which casts the reply to Expert to match Expert.class below.
                SignInBlock signInBlock = new SignInBlock(logTagSupplier, callback, 10);
                ChatChannelBlock2 chatChannelBlock = new ChatChannelBlock2(code, logTagSupplier, callback, 29);
                Blocks.Completion completion =
                    new Blocks.Completion<>(signInBlock, chatChannelBlock);
                socketHandler.sendRequestWithOptions(
                    SocketCommand.EXPERT_SIGN_IN,
                    new RequestPayload(7, identifier, code),
                    Expert.class,
                    new RequestPayload(8, identifier, code),
                    completion
                );
                return;
            }
        }
    }

    // Selects which request is sent and which failure message is logged.
    public final int kind;
    public final LogTagSupplier logTagSupplier;
    public final String code;
    public final String identifier;
    /**
     * Receives the final outcome; it is handed to every block created in a_4, so both replies and
     * failures end at the same caller.
     */
    public final Blocks.Completion callback;

    /**
     * Primary constructor; the other two only reorder their arguments and delegate here.
     */
    public SendBlock(LogTagSupplier logTagSupplier, String code, String identifier, Blocks.Completion callback, int kind) {
        this.kind = kind;
        this.logTagSupplier = logTagSupplier;
        this.code = code;
        this.identifier = identifier;
        this.callback = callback;
    }

    /**
     * Fixes kind at 6, which selects the chat-room entry request in a_4.
     */
    public SendBlock(String code, LogTagSupplier logTagSupplier, String identifier, Blocks.Completion callback) {
        this(logTagSupplier, code, identifier, callback, 6);
    }

    public SendBlock(String code, String identifier, LogTagSupplier logTagSupplier, Blocks.Completion callback, int kind) {
        this(logTagSupplier, code, identifier, callback, kind);
    }
}
