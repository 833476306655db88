/*
 * Runs a customer email sign-up over the socket, or, for expert managers, passes the same fields
 * to static ExpertNetworkManager helpers. Kind 0 sends a CUSTOMER_MEMBER_SIGN_UP_EMAIL request
 * that expects a Boolean. Its callbacks feed a second completion, which ends in the caller's
 * completion. The two untyped fields change meaning with kind, so constructor and kind must agree
 * or a cast in a_4 throws.
 */
package app.auth;

import app.callbacks.LogTagSupplier;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.core.CompositeCallback;
import com.dorvano.core.managers.ChatActionBlock;
import com.dorvano.core.managers.ChatChannelBlock2;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

public final class SignUpBlock implements Executor.ExecutorBlock {
    /**
     * Kinds other than 0 pass these four strings to the helpers by position.
     */
    public final String password;
    public final String firstName;
    public final String username;
    public final String lastName;
    // Holds a log tag supplier for kind 0, a string otherwise.
    public final Object payload;
    // Holds a Blocks.Completion, or a Blocks.SimpleCompletion for kind 1.
    public final Object completion;
    public final boolean marketing;
    public final int kind;

    /**
     * Payload must be a String for kinds 1 and above. Completion must be a Blocks.SimpleCompletion
     * for kind 1 and a Blocks.Completion otherwise. A String payload with kind 0 would fail the
     * LogTagSupplier cast.
     */
    public SignUpBlock(String password, String firstName, String username, String lastName, String payload, boolean marketing, Object completion, int kind) {
        this.kind = kind;
        this.password = password;
        this.firstName = firstName;
        this.username = username;
        this.lastName = lastName;
        this.payload = payload;
        this.marketing = marketing;
        this.completion = completion;
    }

    /**
     * Kind 0 constructor, storing a LogTagSupplier payload and a Blocks.Completion.
     */
    public SignUpBlock(String password, String firstName, String username, String lastName, boolean marketing, LogTagSupplier payload, Blocks.Completion completion) {
        this.kind = 0;
        this.password = password;
        this.firstName = firstName;
        this.username = username;
        this.lastName = lastName;
        this.marketing = marketing;
        this.payload = payload;
        this.completion = completion;
    }

    @Override
    public final void a_4(Object obj) {
        switch (this.kind) {
            case 0:
                LogTagSupplier payload = (LogTagSupplier) this.payload;
                Blocks.Completion completion = (Blocks.Completion) this.completion;
                SocketEmitter emitter = ((CustomerNetworkManager) obj).createSocketHandler();
                // The inner completion succeeds through SignInBlock and fails through
                // ChatChannelBlock2, which also receives the password.
                SignInBlock customerSignupSuccessBlock = new SignInBlock(payload, completion, 0);
                ChatChannelBlock2 customerSignupBlock = new ChatChannelBlock2(this.password, payload, completion, 1);
                Blocks.Completion completion2 = new Blocks.Completion<>(customerSignupSuccessBlock, customerSignupBlock);
                emitter.getClass();
                SocketCommand customerSignUp = SocketCommand.CUSTOMER_MEMBER_SIGN_UP_EMAIL;
                // The request body carries the marketing flag, username, password, lastName and
                // firstName.
                CompositeCallback customerSignUp2 = new CompositeCallback(this.marketing, this.username, this.password, this.lastName, this.firstName);
                Class<Boolean> cls = Boolean.class;
                // The request's reply goes to ChatActionBlock, given the credentials and the inner
                // completion, or on failure to a SpeechResponseBlock of kind 1.
                ChatActionBlock customerLoginBlock = new ChatActionBlock(this.username, this.lastName, this.firstName, this.password, completion2, 1);
                SpeechResponseBlock customerLoginFailureBlock = new SpeechResponseBlock(1, completion2);
                emitter.sendRequestWithOptions(customerSignUp, customerSignUp2, cls, null, new Blocks.Completion(customerLoginBlock, customerLoginFailureBlock));
                return;
            case 1:
                // Kind 1 needs a String payload and a SimpleCompletion for updatePhoneNumber.
                ExpertNetworkManager.updatePhoneNumber(this.password, this.firstName, this.username, this.lastName, (String) this.payload, this.marketing, (Blocks.SimpleCompletion) this.completion, (ExpertNetworkManager) obj);
                return;
            // Any other kind forwards to getMessagesAround with a full Blocks.Completion.
            default:
                ExpertNetworkManager expertNetworkManager = (ExpertNetworkManager) obj;
                ExpertNetworkManager.getMessagesAround(this.password, this.firstName, this.username, this.lastName, (String) this.payload, this.marketing, (Blocks.Completion) this.completion, expertNetworkManager);
                return;
        }
    }
}
