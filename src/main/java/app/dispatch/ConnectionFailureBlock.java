package app.dispatch;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import com.syvonia.jfkit.data.Blocks;

import java.util.Locale;

/**
 * The failure side of a service connection (kind 19): logs the server it could not reach, then hands
 * the error on.
 */
public final class ConnectionFailureBlock implements Blocks.FailureBlock {
    public final int kind;
    public final String host;
    public final LogTagSupplier logTag;
    public final Blocks.FailureBlock failure;

    public ConnectionFailureBlock(int kind, String host, LogTagSupplier logTag, Blocks.FailureBlock failure) {
        this.kind = kind;
        this.host = host;
        this.logTag = logTag;
        this.failure = failure;
    }

    @Override
    public void i(Throwable error) {
        AppLog.errorTagged(logTag, String.format(Locale.US, "Failed to connect to the service. [server = '%s'; error = '%s']", host, error));
        failure.i(error);
    }
}
