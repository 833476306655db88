/*
 * Handles socket replies for sign-up, sign-in and chat-channel fetches, logging each outcome
 * before passing it to a shared completion. Its kind decides how a_4 reads the incoming value.
 * Most kinds cast it to a result type and forward it through c on callback. Kind 7 instead
 * receives an ExpertNetworkManager and issues a joined-channel fetch whose reply and failure come
 * back to new instances of this class with kinds 8 and 9. The i method handles failures and
 * replaces the error only for kind 2.
 */
package app.auth;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.dispatch.HashUtils;
import errors.ErrorCode;
import errors.ErrorFactory;
import app.responses.SignInResult;
import app.responses.SignUpResult;

import com.dorvano.core.managers.ActionBlock;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.Customer2;
import com.dorvano.data.Expert;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

import java.util.Locale;

public final class SignInBlock implements Blocks.SuccessBlock, Blocks.FailureBlock, Executor.ExecutorBlock {

    /**
     * Kind 2 replaces the incoming error with one built by ErrorFactory under SIGN_UP_FAILED,
     * passing the original error as its last argument. Every other kind, including 9 from the
     * channel fetch, logs the channel-fetch message and forwards the raw error with false.
     */
    @Override
    public void i(Throwable error) {
        switch (kind) {
            case 2: {
                AppLog.errorTagged(logTagSupplier, "Failed to sign up as new guest.");
                com.syvonia.jfkit.data.Error failure = ErrorFactory.create(ErrorCode.SIGN_UP_FAILED, "Failed to sign up as new guest.", error);
                Blocks.Completion target = callback;
                target.b(failure, false);
                return;
            }
            default: {
                AppLog.errorTagged(logTagSupplier, "Failed to fetch list of chat channels.");
                Blocks.Completion target = callback;
                target.b(error, false);
                return;
            }
        }
    }

    @Override
    public void a_4(Object value) {
        // Each branch casts value to the type its kind expects, so a kind paired with the wrong
        // request throws ClassCastException. SendBlock pairs kind 5 with SignInResult, kind 6 with
        // a guest Customer2 and kind 10 with Expert.
        switch (kind) {
            case 0: {
                Customer2 customer = (Customer2) value;
                Locale locale = Locale.US;
                String message = HashUtils.concat(
                    "Signed up. [customerCode = '", customer.code, "'; userName = '", customer.username, "']"
                );
                AppLog.infoTagged(logTagSupplier, message);
                Blocks.Completion target = callback;
                target.c(customer);
                return;
            }
            case 1: {
                Customer2 customer = (Customer2) value;
                Locale locale = Locale.US;
                HashUtils.concatAndLog("Signed up as new guest. [customerCode = '", customer.code, "']", logTagSupplier);
                Blocks.Completion target = callback;
                target.c(customer);
                return;
            }
            // Kind 3 reads the customer through getCustomer for the log but forwards the whole
            // SignUpResult, not only the customer.
            case 3: {
                SignUpResult result = (SignUpResult) value;
                Locale locale = Locale.US;
                String message = HashUtils.concat(
                    "Signed up. [customerCode = '", result.getCustomer().code, "'; companyCode = '", result.getCompanyCode(), "']"
                );
                AppLog.infoTagged(logTagSupplier, message);
                Blocks.Completion target = callback;
                target.c(result);
                return;
            }
            case 4: {
                Customer2 customer = (Customer2) value;
                Locale locale = Locale.US;
                String message = HashUtils.concat(
                    "Signed up. [customerCode = '", customer.code, "'; userName = '", customer.username, "']"
                );
                AppLog.infoTagged(logTagSupplier, message);
                Blocks.Completion target = callback;
                target.c(customer);
                return;
            }
            case 5: {
                SignInResult result = (SignInResult) value;
                Locale locale = Locale.US;
                // Plain string concatenation is used here, so a null linked company code appears
                // in the log as the text null.
                String message = "Signed in. [customerCode = '" + result.getCustomer().code
                    + "'; isServiceQubeAllowed = '" + result.isServiceQubeAllowed()
                    + "'; serviceQubelinkedCompanyCode = '" + result.getServiceQubeLinkedCompanyCode() + "']";
                AppLog.infoTagged(logTagSupplier, message);
                Blocks.Completion target = callback;
                target.c(result);
                return;
            }
            case 6: {
                Customer2 customer = (Customer2) value;
                Locale locale = Locale.US;
                HashUtils.concatAndLog("Signed in as guest. [customerCode = '", customer.code, "']", logTagSupplier);
                Blocks.Completion target = callback;
                target.c(customer);
                return;
            }
            case 7: {
                // In this kind, value is the network manager rather than a reply, so the block
                // acts as an executor step that starts the fetch.
                SocketEmitter socketHandler = ((ExpertNetworkManager) value).createSocketHandler();
                SignInBlock successBlock = new SignInBlock(logTagSupplier, callback, 8);
                SignInBlock failureBlock = new SignInBlock(logTagSupplier, callback, 9);
                Blocks.Completion completion =
                    new Blocks.Completion<>(successBlock, failureBlock);
                socketHandler.sendRequestWithOptions(
                    SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS,
                    new ActionBlock(20),
                    ChatChannel[].class,
                    null,
                    completion
                );
                return;
            }
            case 8: {
                ChatChannel[] chatChannelArray = (ChatChannel[]) value;
                Locale locale = Locale.US;
                // An empty array logs fetched = '0' and is still forwarded to callback.
                String message = "List of chat channels fetched. [fetched = '" + chatChannelArray.length + "']";
                AppLog.infoTagged(logTagSupplier, message);
                Blocks.Completion target = callback;
                target.c(chatChannelArray);
                return;
            }
            default: {
                // The default branch covers every unlisted kind, including 10 from SendBlock's
                // expert sign-in.
                Expert expert = (Expert) value;
                Locale locale = Locale.US;
                HashUtils.concatAndLog("Signed in. [userName = '", expert.name, "']", logTagSupplier);
                Blocks.Completion target = callback;
                target.c(expert);
                return;
            }
        }
    }

    // Selects which result is handled and which message is logged.
    public final int kind;
    public final LogTagSupplier logTagSupplier;
    public final Blocks.Completion callback;

    /**
     * kind is not validated; any number outside the listed cases takes the default branches of
     * both a_4 and i.
     */
    public SignInBlock(LogTagSupplier logTagSupplier, Blocks.Completion callback, int kind) {
        this.kind = kind;
        this.logTagSupplier = logTagSupplier;
        this.callback = callback;
    }
}
