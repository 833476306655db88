package app.blob.progress;

import app.packages.q_2;
import app.packages.v_2;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.nio.charset.Charset;
import java.util.HashMap;

import no.c0_2;
import no.e0_2;
import no.k;
import no.m_2;

import xn.f0_2;

/**
 * Wraps the delegate source, counts bytes read and sends progress events to JS for this task.
 */
public final class ProgressSource implements c0_2 {
    public final ProgressResponseBody responseBody;

    /** Total bytes read so far. */
    public long bytesRead;

    public final m_2 delegate;

    public ProgressSource(ProgressResponseBody responseBody, m_2 delegate) {
        this.responseBody = responseBody;
        this.bytesRead = 0;
        this.delegate = delegate;
    }

    @Override
    public e0_2 b() {
        return null;
    }

    @Override
    public void close() {
    }

    @Override
    public long z(k sink, long byteCount) {
        ProgressResponseBody body = responseBody;
        String taskId = body.taskId;
        f0_2 responseBody = body.responseBody;
        // Always reads up to 8192 bytes, whatever byteCount asks for
        long bytes = delegate.z(sink, 8192L);
        // End of stream returns -1, so only positive counts are added to bytesRead.
        this.bytesRead += bytes > 0 ? bytes : 0;

        HashMap<String, q_2> rateLimiters = v_2.y_3;
        // Progress events go out only when a limiter is registered for this task id.
        q_2 rateLimiter = !rateLimiters.containsKey(taskId) ? null : rateLimiters.get(taskId);

        // A zero content length skips events, which also keeps the long division below from
        // dividing by zero.
        if (rateLimiter != null && responseBody.m() != 0) {
            float progressPercent = bytesRead / responseBody.m();
            if (rateLimiter.a(progressPercent)) {
                WritableMap params = Arguments.createMap();
                params.putString("taskId", taskId);
                params.putString("written", String.valueOf(this.bytesRead));
                params.putString("total", String.valueOf(responseBody.m()));
                if (body.includeChunk)
                    params.putString("chunk", sink.v(Charset.defaultCharset()));
                else
                    params.putString("chunk", "");
                body.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("ReactNativeBlobUtilProgress", params);
            }
        }

        // Returns the delegate's count unchanged, including -1 at end of stream.
        return bytes;
    }
}
