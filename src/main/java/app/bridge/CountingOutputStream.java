/*
 * Wraps the stream a request body is written into and counts each byte passing through. After each
 * write it reports the running total and the body's content length to the body's progress
 * reporter, with done set when the two are equal.
 */
package app.bridge;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class CountingOutputStream extends FilterOutputStream {

    public final ProgressRequestBody body;
    /**
     * Running total of bytes written, starting at 0 for each new stream.
     */
    public long bytesWritten;

    public CountingOutputStream(ProgressRequestBody progressRequestBody, OutputStream outputStream) {
        super(outputStream);
        this.body = progressRequestBody;
    }

    @Override // java.io.FilterOutputStream, java.io.OutputStream
    public final void write(byte[] data, int offset, int count) throws IOException {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(data, "data");
        // Writes the chunk directly to the wrapped stream, because FilterOutputStream's array
        // write would call write(int) for each byte and count everything twice.
        out.write(data, offset, count);
        long written = this.bytesWritten + count;
        this.bytesWritten = written;
        ProgressRequestBody progressRequestBody = this.body;
        long length = progressRequestBody.contentLength();
        // Example: a 1000-byte body written as 400, 400 and 200 bytes reports 400, 800 and 1000,
        // and only the last report has done set to true.
        progressRequestBody.progressReporter.reportProgress(written, length, written == length);
    }

    @Override // java.io.FilterOutputStream, java.io.OutputStream
    public final void write(int value) throws IOException {
        super.write(value);
        long written = this.bytesWritten + 1;
        this.bytesWritten = written;
        ProgressRequestBody progressRequestBody = this.body;
        long length = progressRequestBody.contentLength();
        progressRequestBody.progressReporter.reportProgress(written, length, written == length);
    }
}
