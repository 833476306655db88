/*
 * Wraps a response body so that reading through source() goes through a ProgressSource. That
 * source reports per-task download progress while the data still flows on to the caller.
 * includeChunk decides whether each progress event also carries the text read so far. Type and
 * length come unchanged from the wrapped body.
 */
package app.blob.progress;

import com.facebook.react.bridge.ReactApplicationContext;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

public final class ProgressResponseBody extends ResponseBody {
    public final ReactApplicationContext reactContext;

    /** The wrapped response body. */
    public final ResponseBody responseBody;
    public final String taskId;
    public final boolean includeChunk;

    public ProgressResponseBody(ReactApplicationContext reactContext,
                         String taskId,
                         ResponseBody responseBody,
                         boolean includeChunk) {
        this.reactContext = reactContext;
        this.taskId = taskId;
        this.responseBody = responseBody;
        this.includeChunk = includeChunk;
    }

    @Override
    public MediaType contentType() {
        return this.responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return this.responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        return Okio.buffer(new ProgressSource(this, this.responseBody.source()));
    }
}
