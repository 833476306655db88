/*
 * Forwards reads from the wrapped body's source into the caller's buffer, counting bytes and
 * emitting progress events for the task. After each read it looks up the task's entry in v_2.y_3.
 * When that entry exists and the length is nonzero, the fraction read is passed to the entry's
 * a(...), and a true result sends an event with written, total and optionally the chunk.
 */
package app.blob.progress;

import app.packages.q_2;
import app.packages.v_2;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;

import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.Source;
import okio.Timeout;

public final class ProgressSource implements Source {
    public final ProgressResponseBody responseBody;

    /** Total bytes read so far. */
    public long bytesRead;

    /**
     * Source of the wrapped response body, the only place bytes come from.
     */
    public final BufferedSource delegate;

    public ProgressSource(ProgressResponseBody responseBody, BufferedSource delegate) {
        this.responseBody = responseBody;
        this.bytesRead = 0;
        this.delegate = delegate;
    }

    @Override
    public Timeout timeout() {
        return null;
    }

    @Override
    public void close() {
        try {
            // Close failures are swallowed, so close never throws.
            delegate.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        ProgressResponseBody body = responseBody;
        String taskId = body.taskId;
        ResponseBody responseBody = body.responseBody;
        // Always reads up to 8192 bytes, whatever byteCount asks for
        long bytes = delegate.read(sink, 8192L);
        // A -1 result at end of stream is not added to the total.
        this.bytesRead += bytes > 0 ? bytes : 0;

        HashMap<String, q_2> rateLimiters = v_2.y_3;
        q_2 rateLimiter = !rateLimiters.containsKey(taskId) ? null : rateLimiters.get(taskId);

        // A zero content length skips events, which also keeps the division below from
        // dividing by zero.
        if (rateLimiter != null && responseBody.contentLength() != 0) {
            // For example, 2048 bytes read of 8192 gives 0.25; an unknown length of -1 gives a
            // negative fraction.
            float progressPercent = (float) bytesRead / responseBody.contentLength();
            if (rateLimiter.a(progressPercent)) {
                WritableMap params = Arguments.createMap();
                params.putString("taskId", taskId);
                params.putString("written", String.valueOf(this.bytesRead));
                params.putString("total", String.valueOf(responseBody.contentLength()));
                // clone() copies the sink so that decoding does not use up bytes the caller still
                // needs. The whole sink is decoded in the platform charset, not only the latest
                // read.
                if (body.includeChunk)
                    params.putString("chunk", sink.clone().readString(Charset.defaultCharset()));
                else
                    params.putString("chunk", "");
                body.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("ReactNativeBlobUtilProgress", params);
            }
        }

        return bytes;
    }
}
