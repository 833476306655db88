/*
 * Success counterpart of ConnectFailureBlock: logs a sign-out or a server connection at info level
 * under the caller's tag, then calls completion.b(false).
 */
package app.auth;

import androidx.annotation.NonNull;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import com.syvonia.jfkit.data.Blocks;

public final class ConnectionBlock implements Blocks.Block {

    // Selects which message is logged before completing.
    public final int mode;

    @NonNull public final LogTagSupplier logTag;
    @NonNull public final Blocks.SimpleCompletion completion;

    public ConnectionBlock(@NonNull final LogTagSupplier logTag, @NonNull final Blocks.SimpleCompletion completion, final int mode) {
        this.mode = mode;
        this.logTag = logTag;
        this.completion = completion;
    }


    /**
     * Uses the same mode convention as ConnectFailureBlock: 0 means sign-out and any other value
     * means connect. Both branches log first and then call completion.b with false.
     */
    @Override
    public final void b() {
        switch (this.mode) {
            default: {
                AppLog.infoTagged(this.logTag, "Connected to the server.");
                this.completion.b(false);
                return;
            }
            case 0: {
                AppLog.infoTagged(this.logTag, "Signed out.");
                this.completion.b(false);
            }
        }
    }

}
