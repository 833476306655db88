/*
 * Holds either a throttled upload-progress reporter that emits didSendNetworkData events or a
 * classified camera initialization failure, depending on the constructor; both roles share the
 * same three fields.
 */
package app.bridge;

import android.os.SystemClock;

import androidx.camera.core.CameraUnavailableException;
import androidx.camera.core.InitializationException;
import androidx.camera.core.impl.CameraValidator;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArrayBuilder;
import com.facebook.react.bridge.WritableArray;

import java.net.URL;

public final class ProgressReporter {

    /**
     * In the progress role, the System.nanoTime of the last emitted report; in the camera role,
     * elapsed milliseconds since the given start time.
     */
    public long lastReportNanos;
    /**
     * Holds the URL, the failure cause, or a React context set elsewhere; reportProgress emits
     * only when it is a ReactApplicationContext.
     */
    public Object reactContext;
    /**
     * Sent as the first event argument in the progress role; a 0, 1 or 2 classification in the
     * camera role.
     */
    public int kind;

    public ProgressReporter(int kind, URL url, long lastReportNanos) {
        this.kind = kind;
        this.reactContext = url;
        this.lastReportNanos = lastReportNanos;
    }

    /**
     * Classifies a camera failure: a wrong camera id list, or an unavailable-camera cause, gives
     * 2; an IllegalArgumentException cause gives 1; anything else gives 0. An
     * InitializationException without a cause is stored itself.
     */
    public ProgressReporter(long startTime, Exception camXException) {
        final var elapsed = SystemClock.elapsedRealtime() - startTime;
        lastReportNanos = elapsed;
        if (camXException instanceof CameraValidator.CameraIdListIncorrectException) {
            kind = 2;
            reactContext = camXException;
            return;
        }

        if (camXException instanceof InitializationException) {
            var cause = camXException.getCause();
            if (cause == null) {
                cause = camXException;
            }
            this.reactContext = cause;

            if (((Throwable) cause) instanceof CameraUnavailableException) {
                kind = 2;
            } else if (((Throwable) cause) instanceof IllegalArgumentException) {
                kind = 1;
            } else {
                kind = 0;
            }

        } else {
            kind = 0;
            reactContext = camXException;
        }
    }

    public void reportProgress(long transferred, long length, boolean done) {
        final var now = System.nanoTime();
        if (!done) {
            // Report at most once every 100 ms unless the transfer is complete
            if (lastReportNanos + 100000000L >= now) {
                return;
            }
        }
        ReactApplicationContext reactContext = this.reactContext instanceof ReactApplicationContext
                ? (ReactApplicationContext) this.reactContext : null;
        int kind = this.kind;
        if (reactContext != null) {
            WritableArray args = Arguments.createArray();
            ReadableArrayBuilder builder = new ReadableArrayBuilder(args);
            builder.add(kind);
            // Byte counts are cast to int, so values above Integer.MAX_VALUE wrap around.
            builder.add((int) transferred);
            builder.add((int) length);
            reactContext.emitDeviceEvent("didSendNetworkData", args);
        }

        // The timestamp advances even when no context is present, so the throttle still applies.
        this.lastReportNanos = now;
    }

    public ProgressReporter() {
    }
}
