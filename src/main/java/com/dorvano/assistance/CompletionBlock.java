/*
 * Adapts one set of callback interfaces to many different outcomes. A single class serves as a
 * success block (a_4), a simple completion block (h), a failure block (i) and an executor block,
 * and the int kind picks what each call does with the wrapped Blocks.SimpleCompletion. Most
 * success kinds either complete it directly or pass it, with the body, to a network manager call
 * that connects, disconnects or reconnects. Kind 5 turns the customer invitation SMS reply into
 * success or a detailed error. Kind 0 is the failure side of MeetingController's stop request, and
 * kind 14 sends its meeting stop command.
 */
package com.dorvano.assistance;

import android.net.Uri;
import android.text.TextUtils;

import com.dorvano.client.layout.activities.DispatchBlock;
import com.dorvano.network.http.HttpController;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.utilities.ServiceConnectionManager;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

import java.util.HashMap;

import org.json.JSONObject;

import errors.ErrorCode;
import errors.ErrorFactory;
import app.auth.ExpertNetworkManager;
import app.auth.NetworkManager;
import app.device.JsonUtils;

public final class CompletionBlock implements Blocks.FailureBlock, Blocks.SuccessBlock, Blocks.SimpleCompletionBlock,
        Executor.ExecutorBlock {
    /**
     * Chooses the branch in each callback method. A kind only has meaning in the methods that test
     * for it; in any other method it takes that method's default branch.
     */
    public final int kind;
    /**
     * The completion that every branch reports to, either directly or by handing it to the network
     * call it starts.
     */
    public final Blocks.SimpleCompletion completion;

    public CompletionBlock(Blocks.SimpleCompletion completion, int kind) {
        this.kind = kind;
        this.completion = completion;
    }

    @Override
    public void a_4(Object body) {
        switch (kind) {
            case 1:
                completion.b(false);
                return;
            case 3:
                completion.b(false);
                return;
            case 5: {
                // The body must be an okhttp3 ResponseBody here. Its text is read and parsed, and
                // a null parse result is treated as a corrupted reply.
                JSONObject json = JsonUtils.parseObject(HttpController.readBody((okhttp3.ResponseBody) body));
                HashMap linkUri = null;
                if (json == null) {
                    this.completion.d(
                            ErrorFactory.newError(
                                    ErrorCode.REQUEST_FAILED,
                                    "Response of customer invitation SMS is corrupted.",
                                    null),
                            false);
                } else if (TextUtils.isEmpty(JsonUtils.getStringOrDefault(json, "id", null))) {
                    // A reply without an id counts as a refusal. Its code string becomes the error
                    // code, or Integer.MAX_VALUE when absent: a code of "42" gives 42, while a
                    // reply with no code gives MAX_VALUE.
                    String errorCode = JsonUtils.getStringOrDefault(json, "code", null);
                    int code = TextUtils.isEmpty(errorCode) ? Integer.MAX_VALUE : Integer.parseInt(errorCode);
                    // When the reply has an inviteClientLink, it is parsed and attached under the
                    // key linkURI as the error's extra data; without it the extra data stays null.
                    String clientLink = JsonUtils.getStringOrDefault(json, "inviteClientLink", null);
                    Uri uri;
                    if (TextUtils.isEmpty(clientLink)) {
                        uri = null;
                    } else {
                        uri = Uri.parse(clientLink);
                    }
                    if (uri != null) {
                        linkUri = new HashMap<>();
                        linkUri.put("linkURI", uri);
                    }

                    // The error is built directly with its own domain string rather than through
                    // ErrorFactory, so its code is the reply's code, not an ErrorCode value.
                    this.completion.d(
                            new com.syvonia.jfkit.data.Error("Nexmo", code, "Failed to invite customer by SMS.", linkUri),
                            false);
                } else {
                    // Only a reply with a non-empty id is treated as success.
                    completion.b(false);
                }
                return;
            }
            case 8:
                completion.b(false);
                return;
            case 9:
                completion.b(false);
                return;
            case 10:
                // For kinds 10 and 11 the body is the ServiceConnectionManager itself, which is
                // passed back together with the completion.
                ServiceConnectionManager.startConnecting(completion, (ServiceConnectionManager) body);
                return;
            case 11:
                ServiceConnectionManager.startDisconnecting(completion, (ServiceConnectionManager) body);
                return;
            case 13: {
                // The body must be an ExpertNetworkManager. A new socket handler sends the pause
                // command, and the reply goes to a DispatchBlock of kind 6 that holds the
                // completion.
                SocketEmitter emitter = ((ExpertNetworkManager) body).createSocketHandler();
                DispatchBlock block = new DispatchBlock(6, completion);
                emitter.sendRequest(SocketCommand.EXPERT_ASSISTANCE_PAUSE, null, block);
                return;
            }
            case 14: {
                SocketEmitter emitter = ((ExpertNetworkManager) body).createSocketHandler();
                // Sends the meeting stop command with no payload and the completion as reply
                // handler. MeetingController.requestStop passes here the completion it built from
                // CaseBlock kind 0 and CompletionBlock kind 0.
                emitter.sendRequestSimple(SocketCommand.EXPERT_ASSISTANCE_MEETING_STOP, null, completion);
                return;
            }
            case 15:
            case 16:
                // NetworkManager.reconnectService
                NetworkManager.reconnectSocket(this.completion, (NetworkManager) body);
                return;
            case 17:
                // NetworkManager.disconnectService
                NetworkManager.closeSocket(this.completion, (NetworkManager) body);
                return;
            // Every kind not named above, including 0, 2 and 4, lands here and casts the body to
            // NetworkManager.
            default:
                // NetworkManager.connectService (18) and the delayed connect of DelayedExecutorTask
                NetworkManager.connectSocket(this.completion, (NetworkManager) body);
        }
    }

    @Override
    public void h(Throwable error, boolean succeeded) {
        // Both branches behave the same way. Success calls completion.b(false); on failure a null
        // error is replaced by an UNKNOWN_ERROR, so completion.d never receives null from here.
        switch (kind) {
            case 7:
                if (succeeded) {
                    this.completion.b(false);
                } else {
                    this.completion.d(error == null ? ErrorFactory.newError(ErrorCode.UNKNOWN_ERROR, null, null) : error, false);
                }
                return;
            default:
                if (succeeded) {
                    this.completion.b(false);
                } else {
                    this.completion.d(error == null ? ErrorFactory.newError(ErrorCode.UNKNOWN_ERROR, null, null) : error, false);
                }
        }
    }

    @Override
    public void i(Throwable error) {
        switch (kind) {
            case 0:
                // Kind 0 first lets the current meeting handler see the error, then fails the
                // completion with the same throwable, unwrapped.
                MeetingController.failCurrent(this.completion, error);
                return;
            case 2: {
                // Kinds 2 and 4 wrap the throwable in a REQUEST_FAILED error whose message names
                // the request that failed.
                com.syvonia.jfkit.data.Error err = ErrorFactory.newError(ErrorCode.REQUEST_FAILED,
                        "Failed to notify skin installed.",
                        error);
                this.completion.d(err, false);
                return;
            }
            case 4: {
                com.syvonia.jfkit.data.Error err = ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Failed to send logs.", error);
                this.completion.d(err, false);
                return;
            }
            // Any kind other than 0, 2 and 4, for example 1 or 14, gets the text to speech
            // message.
            default: {
                com.syvonia.jfkit.data.Error err = ErrorFactory.newError(ErrorCode.REQUEST_FAILED,
                        "Failed to request text to speech conversion.",
                        error);
                this.completion.d(err, false);
            }
        }
    }
}
