/*
 * Logs a failed connect or sign-out under the caller's tag and reports it to a SimpleCompletion;
 * mode picks which outcome applies.
 */
package app.auth;

import androidx.annotation.NonNull;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import errors.ErrorCode;
import errors.ErrorFactory;

import com.syvonia.jfkit.data.Blocks;

public final class ConnectFailureBlock implements Blocks.FailureBlock {

    // Selects which failure is logged and reported.
    public final int mode;

    @NonNull public final LogTagSupplier logTag;
    @NonNull public final Blocks.SimpleCompletion completion;

    public ConnectFailureBlock(@NonNull final LogTagSupplier logTag, @NonNull final Blocks.SimpleCompletion completion, final int mode) {
        this.mode = mode;
        this.logTag = logTag;
        this.completion = completion;
    }


    /**
     * Mode 0 wraps the throwable in a SIGN_OUT_FAILED error with the original as its cause. Every
     * other mode reaches default, logs a connect failure and forwards the raw throwable unwrapped.
     * Both paths pass false as the second argument to completion.d.
     */
    @Override
    public final void i(@NonNull final Throwable error) {
        switch (this.mode) {
            default: {
                AppLog.errorTagged(this.logTag, "Failed to connect to the server.");
                this.completion.d(error, false);
                return;
            }
            case 0: {
                AppLog.errorTagged(this.logTag, "Failed to sign out.");
                final com.syvonia.jfkit.data.Error failure = ErrorFactory.create(ErrorCode.SIGN_OUT_FAILED, "Failed to sign out.", error);
                this.completion.d(failure, false);
            }
        }
    }

}
