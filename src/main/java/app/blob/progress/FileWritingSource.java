/*
 * Pulls response bytes for a FileResponseBody and writes them to that body's file stream, keeping
 * the running total on the body. After each chunk it looks up the task's entry in v_2.y_3. A
 * device event goes to the JavaScript side only when that entry exists, the length is nonzero and
 * the entry's a(...) returns true for the current progress fraction. close() closes the file
 * stream that the body opened.
 */
package app.blob.progress;

import app.packages.q_2;
import app.packages.v_2;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.IOException;
import java.util.HashMap;

import okio.Buffer;
import okio.Source;
import okio.Timeout;

public final class FileWritingSource implements Source {
    public final FileResponseBody body;

    public FileWritingSource(FileResponseBody body) {
        this.body = body;
    }

    @Override
    public void close() throws IOException {
        // Only the file stream is closed here; the wrapped response body is left as is.
        this.body.outputStream.close();
    }

    @Override
    public Timeout timeout() {
        return null;
    }

    @Override
    public long read(Buffer sink, long byteCount) {
        try {
            // Reads fixed 8192-byte chunks straight into the file, whatever byteCount asks for
            byte[] buffer = new byte[8192];
            long bytes = this.body.responseBody.byteStream().read(buffer, 0, 8192);
            // End of stream returns -1, which is not added, so bytesWritten never shrinks.
            this.body.bytesWritten += (bytes > 0) ? bytes : 0;

            if (bytes > 0) {
                this.body.outputStream.write(buffer, 0, (int) bytes);
            } else {
                // finished matters only for unknown-length bodies; with a known length, progress
                // comes from the ratio instead.
                if (this.body.contentLength() == -1 && bytes == -1) {
                    this.body.finished = true;
                }
            }

            String taskId = this.body.taskId;
            HashMap<String, q_2> rateLimiters = v_2.y_3;
            q_2 rateLimiter = !rateLimiters.containsKey(taskId) ? null : rateLimiters.get(taskId);
            // A zero length emits nothing and also avoids dividing by zero below.
            if (
                    this.body.contentLength() != 0
                            && rateLimiter != null
            ) {
                // With a known length this is written over length, e.g. 4096 of 16384 gives 0.25.
                // With an unknown length it is 0 until finished, then 1.
                float progressPercent = this.body.contentLength() != -1 ? (float) this.body.bytesWritten / this.body.contentLength() : (this.body.finished ? 1 : 0);
                if (rateLimiter.a(progressPercent)) {
                    if (this.body.contentLength() != -1) {
                        emitProgress(this.body.bytesWritten, this.body.contentLength(), taskId);
                    } else {
                        // For an unknown length, events report 0 written with total -1 until the
                        // end, then written equal to total.
                        if (!this.body.finished) {
                            emitProgress(0, this.body.contentLength(), taskId);
                        } else {
                            emitProgress(this.body.bytesWritten, this.body.bytesWritten, taskId);
                        }
                    }
                }
            }

            return bytes;
        } catch (Exception e) {
            // I/O failures are rethrown unchecked because this read declares no checked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Every value is sent as a string through React's device event emitter, using the context held
     * by the body.
     */
    public void emitProgress(long written, long total, String taskId) {
        WritableMap params = Arguments.createMap();
        params.putString("taskId", taskId);
        params.putString("written", String.valueOf(written));
        params.putString("total", String.valueOf(total));

        body.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("ReactNativeBlobUtilProgress", params);
    }
}
