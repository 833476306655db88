/*
 * Wraps a network response body so that reading it copies the bytes into a file on disk. The
 * constructor prepares the destination file and opens its output stream. source() hands out a
 * FileWritingSource, which reads the wrapped body, writes to that stream and updates bytesWritten
 * and finished on this object. Content type and length come from the wrapped body.
 */
package app.blob.progress;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

public final class FileResponseBody extends ResponseBody {
    public final ReactApplicationContext reactContext;

    /** The wrapped response body. */
    public final ResponseBody responseBody;
    /**
     * Stays null when the constructor is given a null path.
     */
    public FileOutputStream outputStream;
    /**
     * Running total of bytes copied to the file, advanced by FileWritingSource.read.
     */
    public long bytesWritten = 0;
    /**
     * Set only when the body's length is unknown (-1) and the stream has reached its end.
     */
    public boolean finished;

    public final String taskId;

    public FileResponseBody(ReactApplicationContext reactContext,
                     String taskId,
                     ResponseBody responseBody,
                     String path,
                     boolean overwrite) throws IOException {
        this.reactContext = reactContext;
        this.taskId = taskId;
        this.responseBody = responseBody;
        this.finished = false;

        if (path != null) {
            // Appending depends only on overwrite; the ?append=true marker is just stripped from
            // the path, so overwrite false keeps existing file content.
            boolean append = !overwrite;
            String fileName = path.replace("?append=true", "");
            File destFile = new File(fileName);
            File destDir = destFile.getParentFile();
            // Missing parent directories are created; if mkdirs fails, an IllegalStateException is
            // thrown rather than an IOException.
            if (destDir != null && !destDir.exists()) {
                boolean mkdirResult = destDir.mkdirs();
                if (!mkdirResult) {
                    throw new IllegalStateException("Couldn't create dir: " + destDir);
                }
            }

            if (!destFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                destFile.createNewFile();
            }

            // The stream is opened here, so the file stays open from construction until
            // FileWritingSource.close.
            this.outputStream = new FileOutputStream(new File(fileName), append);
        }
    }

    @Override
    public MediaType contentType() {
        return this.responseBody.contentType();
    }

    @Override
    public long contentLength() {
        // Lengths are clamped to Integer.MAX_VALUE, so a 3 GB body reports 2147483647; an unknown
        // length of -1 passes through unchanged.
        return Math.min(this.responseBody.contentLength(), Integer.MAX_VALUE);
    }

    @Override
    public BufferedSource source() {
        return Okio.buffer(new FileWritingSource(this));
    }
}
