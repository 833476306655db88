/*
 * Adapts one result or failure to the wrapped completion, with the mode choosing how the success
 * value is cast or unpacked. Every failure, in any mode, is wrapped as CHAT_CHANNEL_ERROR with no
 * message and passed to b with false.
 */
package com.dorvano.core.managers;

import app.callbacks.ModeAction;
import errors.ErrorCode;
import errors.ErrorFactory;
import app.callback2.FlagCallback;
import app.responses.SignInResult;
import app.responses.SignUpResult;
import com.dorvano.data.WorkflowExecution;
import com.dorvano.persistence.StorageManager;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;

public final class ChatChannelCompletion
        implements Blocks.SuccessBlock, Blocks.FailureBlock {

    static final int SUCCESS_MODE_BOOLEAN_RESULT = 0;
    static final int SUCCESS_MODE_CONNECT_USER_COMPLETION = 1;
    static final int SUCCESS_MODE_SIGN_IN_COMPLETION = 2;

    public final int mode;
    public final Blocks.Completion completion;

    public ChatChannelCompletion(final int mode, final Blocks.Completion completion) {
        this.mode = mode;
        this.completion = completion;
    }

    @Override
    public void a_4(final Object object) {
        switch (mode) {
            case SUCCESS_MODE_BOOLEAN_RESULT:
                // Mode 0 requires a Boolean; any other type throws a ClassCastException.
                completion.c((Boolean) object);
                break;
            case SUCCESS_MODE_CONNECT_USER_COMPLETION:
                connectUserCompletion(object);
                break;
            case SUCCESS_MODE_SIGN_IN_COMPLETION:
                signInCompletion(object);
                break;
            default:
                // Mode 3 and any other unlisted value, including the mode 4 used for chat channel
                // creation, forward a WorkflowExecution unchanged.
                chatRoomReceived(object);
                break;
        }
    }

    @Override
    public void i(final Throwable exception) {
        chatRoomChannelError(exception);
    }

    private void connectUserCompletion(final Object object) {
        final SignUpResult result = (SignUpResult) object;
        // Only the customer inside the sign-up result is forwarded.
        completion.c(result.getCustomer());
    }

    private void signInCompletion(final Object object) {
        final SignInResult result = (SignInResult) object;
        final boolean flag = result.isServiceQubeAllowed();
        // Both StorageManager writes are issued before the customer is forwarded, the flag with
        // mode 15 and the linked company code with mode 27.
        StorageManager.perform(new FlagCallback(flag, 15));
        final String value = result.getServiceQubeLinkedCompanyCode();
        StorageManager.perform(new ModeAction(value, 27));
        completion.c(result.getCustomer());
    }

    private void chatRoomReceived(final Object object) {
        final WorkflowExecution result = (WorkflowExecution) object;
        completion.c(result);
    }

    private void chatRoomChannelError(final Throwable exception) {
        // The incoming exception is passed as the third argument, and no message text is given.
        final Error error = ErrorFactory.create(
                ErrorCode.CHAT_CHANNEL_ERROR,
                null,
                exception
        );
        completion.b(error, false);
    }
}
