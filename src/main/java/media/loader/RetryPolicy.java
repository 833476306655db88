/*
 * Decides how media loads and native library loads recover from failures. resolveFallback and
 * getRetryWaitMillis inspect a LoadErrorInfo whose exception must be an IOException. retryCountFor
 * and getStatus expose the status field, and recoverFromLinkError retries native loading through
 * BackupSoSource entries. The status field serves both as a retry count and, in its lowest bit, as
 * the switch for DSO-not-found recovery.
 */
package media.loader;

import load.LoadErrorInfo;

import android.content.Context;
import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.common.ParserException;
import androidx.media3.datasource.DataSourceException;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.upstream.Loader.UnexpectedLoaderException;

import fallback.FallbackOptions;

import com.facebook.soloader.BackupSoSource;
import com.facebook.soloader.SoLoaderDSONotFoundError;
import com.facebook.soloader.SoLoaderULError;
import com.facebook.soloader.SoSource;
import com.facebook.soloader.e_2;

import selection.FallbackAction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import recovery.RecoveryHandler;
import status.ErrorClassifier;

public class RetryPolicy implements ErrorClassifier, RecoveryHandler {

    public final int kind;
    /**
     * The one-argument constructor leaves this at 0, so retryCountFor then returns 0 rather than a
     * default.
     */
    public int status;

    public RetryPolicy(int kind) {
        this.kind = kind;
    }

    public RetryPolicy(int status, int kind) {
        this.kind = kind;
        this.status = status;
    }

    /**
     * Picks a rotation plan to avoid/mitigate specific error code.
     *
     * @param options       Rotation plan options
     * @param error         Erroneous load attempt
     */
    public static FallbackAction resolveFallback(FallbackOptions options, LoadErrorInfo error) {
        IOException e = (IOException) error.exception;
        if (e instanceof HttpDataSource.InvalidResponseCodeException) {
            int code = ((HttpDataSource.InvalidResponseCodeException) e).responseCode;
            // Only these HTTP response codes lead to a fallback, and option 1 is preferred over
            // option 2. Null is returned when neither option is available or the error is of
            // another kind.
            if (code == 403 || code == 404 || code == 410 || code == 416 || code == 500 || code == 503) {
                if (options.isAvailable(1))
                    return new FallbackAction(1, 300000L);
                if (options.isAvailable(2))
                    return new FallbackAction(2, 60000L);
            }
        }
        return null;
    }

    @Override
    public int classify(Context context, String type, boolean explicit) {
        return 0;
    }

    @Override
    public int getStatus(Context context, String type) {
        return status;
    }

    public int retryCountFor(int type) {
        // A status of -1 means no override: type 7 gets 6 and every other type gets 3. Any other
        // status, including 0, is returned as it is.
        if (status != -1)
            return status;

        return type != 7 ? 3 : 6;
    }

    /**
     * @return msec to wait between retries or {@link C#TIME_UNSET} to fail immediately
     */
    public long getRetryWaitMillis(LoadErrorInfo error) {
        IOException e = (IOException) error.exception;
        // These failures are never retried, because C.TIME_UNSET means fail at once.
        if (e instanceof ParserException || e instanceof FileNotFoundException
                || e instanceof HttpDataSource.CleartextNotPermittedException || e instanceof UnexpectedLoaderException) {
            return C.TIME_UNSET;
        }

        // Walks the whole cause chain, so a DataSourceException with reason 2008 is still caught
        // when it is wrapped inside another exception.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof DataSourceException && ((DataSourceException) t).reason == 2008) {
                return C.TIME_UNSET;
            }
        }

        // The wait grows by one second per earlier error and is capped at five seconds: errorCount
        // 1 gives 0, 3 gives 2000 and 7 gives 5000.
        return Math.min((error.errorCount - 1) * 1000, 5000);
    }

    @Override
    public boolean recoverFromLinkError(UnsatisfiedLinkError ule, SoSource[] units) {
        if (!(ule instanceof SoLoaderULError))
            return false;

        SoLoaderULError ex = (SoLoaderULError) ule;
        String soName = ex.a;
        String message = ex.getMessage();

        if (soName == null) {
            Log.e("SoLoader", "No so name provided in ULE, cannot recover");
            return false;
        }

        //Only run recovery if the status is enabled and the library is a DSO not found error.
        if (ex instanceof SoLoaderDSONotFoundError) {
            // Bit 1 of status must be set. The first BackupSoSource whose j call accepts the name
            // ends recovery with true, while an IOException is logged and leads to false.
            if ((this.status & 1) != 0) {
                Log.e("SoLoader", "Reunpacking BackupSoSources due to " + ex + ", retrying for specific library " + soName);
                try {
                    for (SoSource unit : units) {
                        if (unit instanceof BackupSoSource && ((BackupSoSource) unit)
                                .j(soName)) {
                            return true;
                        }
                    }
                }
                catch (IOException ioe) {
                    Log.e("SoLoader", "Failed to run recovery for backup so source due to: " + ioe);
                }
            }
            return false;
        }

        // Only reunpack when the failing path lies under /app/ or /mnt/
        if (message == null || !(message.contains("/app/") || message.contains("/mnt/"))) {
            return false;
        }

        Log.e("SoLoader", "Reunpacking BackupSoSources due to " + ex + ", retrying for specific library " + soName);

        // Only the first BackupSoSource is handled. If d(0) throws, the result is false; otherwise
        // every e_2 source that is not a BackupSoSource gets bit 1 of b set and true is returned.
        // With no BackupSoSource the result is false.
        for (SoSource unit : units) {
            if (!(unit instanceof BackupSoSource))
                continue;

            BackupSoSource backupSource = ((BackupSoSource) unit);
            String name = "BackupSoSource";

            try {
                Log.e("SoLoader", "Preparing BackupSoSource for the first time " + name);
                backupSource.d(0);
            }
            catch (Exception prepareError) {
                Log.e("SoLoader", "Encountered an exception while reunpacking " + name + " BackupSoSource for library " + soName + ": ", prepareError);
                return false;
            }

            for (SoSource bridge : units) {

                //Only flag sources that are not a BackupSoSource.
                if (!(bridge instanceof e_2) || bridge instanceof BackupSoSource)
                    continue;

                e_2 internal = ((e_2) bridge);
                internal.b |= 1;
            }

            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        // Kind 1 prints the status, for example "Status: 3", and the null locale applies no
        // localization. Every other kind uses Object's default form.
        switch (kind) {
            case 1:
                return String.format((Locale) null, "Status: %d", status);
            default:
                return super.toString();
        }
    }
}
