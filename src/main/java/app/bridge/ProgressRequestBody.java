/*
 * Wraps an OkHttp request body so that writing it passes through a CountingOutputStream, which
 * reports upload progress to the given reporter; content type and length come from the wrapped
 * body.
 */
package app.bridge;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;

public final class ProgressRequestBody extends RequestBody {

    public final ProgressReporter progressReporter;
    /**
     * Zero means not fetched yet, so a body whose real length is 0 is queried again on every call.
     */
    public long cachedLength;
    public final RequestBody requestBody;

    public ProgressRequestBody(RequestBody requestBody, ProgressReporter progressReporter) {
        this.requestBody = requestBody;
        this.progressReporter = progressReporter;
    }

    @Override
    public final long contentLength() throws IOException {
        long length = this.cachedLength;
        if (length == 0) {
            length = this.requestBody.contentLength();
            this.cachedLength = length;
        }
        return length;
    }

    @Override
    public final MediaType contentType() {
        return this.requestBody.contentType();
    }

    @Override
    public final void writeTo(BufferedSink sink) throws IOException {
        BufferedSink bufferedSink = Okio.buffer(Okio.sink(new CountingOutputStream(this, sink.outputStream())));
        // Called before writing so the length is cached ahead of the progress checks made on each
        // write.
        contentLength();
        this.requestBody.writeTo(bufferedSink);
        // The flush pushes the last buffered bytes through the counting stream, which sends the
        // final report with done set.
        bufferedSink.flush();
    }
}
