/*
 * Failure block that turns a throwable into a completion error. It runs the throwable through
 * CustomerNetworkManager.extractError and passes the result to completion.b with false.
 */
package app.auth;

import androidx.annotation.NonNull;

import com.syvonia.jfkit.data.Blocks;

public final class FailureHandler implements Blocks.FailureBlock {

    public final int mode;

    @NonNull public final Blocks.Completion completion;
    @NonNull public final CustomerNetworkManager manager;

    public FailureHandler(@NonNull final Blocks.Completion completion, @NonNull final CustomerNetworkManager manager, final int mode) {
        this.mode = mode;
        this.completion = completion;
        this.manager = manager;
    }

    /**
     * Cases 1 to 3 and default contain the same two steps, so any mode value gives the same
     * result. extractError is called statically, not through the stored manager.
     */
    @Override
    public final void i(@NonNull final Throwable error) {
        switch (this.mode) {
            case 3: {
                final Throwable extracted = CustomerNetworkManager.extractError(error);
                this.completion.b(extracted, false);
            } break;
            case 2: {
                final Throwable extracted = CustomerNetworkManager.extractError(error);
                this.completion.b(extracted, false);
            } break;
            case 1: {
                final Throwable extracted = CustomerNetworkManager.extractError(error);
                this.completion.b(extracted, false);
            } break;
            default: {
                final Throwable extracted = CustomerNetworkManager.extractError(error);
                this.completion.b(extracted, false);
            }
        }
    }
}
