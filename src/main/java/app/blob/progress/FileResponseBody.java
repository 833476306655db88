package app.blob.progress;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import no.m_2;

import xn.f0_2;
import xn.u_2;

/**
 * Response body that writes the downloaded bytes to a file as they are read.
 */
public final class FileResponseBody extends f0_2 {
    public final ReactApplicationContext reactContext;

    /** The wrapped response body. */
    public final f0_2 responseBody;
    /**
     * Stays null when the body is built with a null path.
     */
    public FileOutputStream outputStream;
    public long bytesWritten = 0;
    public boolean finished;

    public final String taskId;

    public FileResponseBody(ReactApplicationContext reactContext,
                     String taskId,
                     f0_2 responseBody,
                     String path,
                     boolean overwrite) throws IOException {
        this.reactContext = reactContext;
        this.taskId = taskId;
        this.responseBody = responseBody;
        this.finished = false;

        if (path != null) {
            // Existing file content is kept and new bytes go after it unless overwrite is set.
            boolean append = !overwrite;
            // Drops the "?append=true" marker from the path, so "/x/a.bin?append=true" becomes
            // "/x/a.bin". Appending depends only on overwrite.
            String fileName = path.replace("?append=true", "");
            File destFile = new File(fileName);
            File destDir = destFile.getParentFile();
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

            this.outputStream = new FileOutputStream(new File(fileName), append);
        }
    }

    @Override
    public u_2 n() {
        return this.responseBody.n();
    }

    @Override
    public long m() {
        // Clamps the length to Integer.MAX_VALUE, so 3000000000 becomes 2147483647. The
        // unknown-length value -1 passes through unchanged, and FileWritingSource relies on it.
        return Math.min(this.responseBody.m(), Integer.MAX_VALUE);
    }

    @Override
    public m_2 q() {
        return no.b.d(new FileWritingSource(this));
    }
}
