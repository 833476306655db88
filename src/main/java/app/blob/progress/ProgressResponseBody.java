package app.blob.progress;

import com.facebook.react.bridge.ReactApplicationContext;

import no.m_2;

import xn.f0_2;
import xn.u_2;

/**
 * Passes type and length through from the wrapped body, but serves a source that reports read
 * progress.
 */
public final class ProgressResponseBody extends f0_2 {
    public final ReactApplicationContext reactContext;

    /** The wrapped response body. */
    public final f0_2 responseBody;
    public final String taskId;
    public final boolean includeChunk;

    public ProgressResponseBody(ReactApplicationContext reactContext,
                         String taskId,
                         f0_2 responseBody,
                         boolean includeChunk) {
        this.reactContext = reactContext;
        this.taskId = taskId;
        this.responseBody = responseBody;
        this.includeChunk = includeChunk;
    }

    @Override
    public u_2 n() {
        return this.responseBody.n();
    }

    @Override
    public long m() {
        return this.responseBody.m();
    }

    @Override
    public m_2 q() {
        // Each call wraps a new ProgressSource, so its byte count starts at zero.
        return no.b.d(new ProgressSource(this, this.responseBody.q()));
    }
}
