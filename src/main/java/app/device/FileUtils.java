/*
 * Deletes file trees, reads a whole file into memory and copies a stream into a file, turning
 * checked I/O failures into a logged null or false. readBytes opens its stream through
 * openInputStream with no error block, so a missing file is only logged. Each method closes the
 * streams it opens, but the input stream passed to writeStream stays open.
 */
package app.device;

import androidx.annotation.Nullable;

import app.callbacks.AppLog;
import app.logging.LogFormat;

import com.dorvano.client.layout.fragments.common.BitmapDecodeBlock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileUtils {

    private static final String TAG = "Files";

    /**
     * Deletion is depth-first because File.delete fails on a non-empty directory. A missing path
     * counts as already deleted and returns true.
     */
    public static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return true;
        }

        if (!file.isDirectory()) {
            return file.delete();
        }

        File[] content = file.listFiles();

        // listFiles returns null when the directory cannot be read, and the delete then succeeds
        // only if the directory is empty.
        if (content == null) {
            // Contents could not be listed
            return file.delete();
        }

        for (File inner : content) {
            boolean success = deleteRecursively(inner);

            // The first child that cannot be deleted stops the walk and returns false, which
            // leaves that child, the siblings after it in the listing and the directory in place.
            if (!success) {
                return false;
            }
        }

        return file.delete();
    }

    @Nullable
    public static FileInputStream openInputStream(File file, @Nullable BitmapDecodeBlock errorBlock) {
        try {
            return new FileInputStream(file);
        }
        catch (FileNotFoundException error) {
            LogFormat.logQuoted("Failed to create file input stream. [filePath = '", file.getPath(), "']", TAG);

            // The FileNotFoundException goes to the caller's block after it is logged, and null is
            // still returned.
            if (errorBlock != null) {
                errorBlock.i(error);
            }

            return null;
        }
    }

    @Nullable
    public static byte[] readBytes(File file) {
        FileInputStream inputStream = FileUtils.openInputStream(file, null);

        if (inputStream == null) {
            return null;
        }

        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            // Reads in 1024-byte chunks until read reports end of stream with -1, and appends only
            // the bytes actually read.
            byte[] buffer = new byte[1024];
            int read;

            while (true) {
                read = inputStream.read(buffer);

                if (read == -1) {
                    break;
                }

                output.write(buffer, 0, read);
            }

            return output.toByteArray();
        }
        catch (IOException e) {
            LogFormat.logQuoted("Failed to read file. [filePath = '", file.getPath(), "']", TAG);
            return null;
        }
        finally {
            // The finally block runs after the return value is computed, so a failed close is only
            // logged and the bytes are still returned.
            try {
                inputStream.close();
            }
            catch (IOException e) {
                AppLog.error(TAG, "Failed to close file input stream.");
            }
        }
    }

    /**
     * The caller-supplied buffer sets the chunk size, and FileOutputStream creates or truncates
     * the target file.
     */
    @SuppressWarnings("UnusedReturnValue")
    public static boolean writeStream(InputStream inputStream, File file, byte[] buffer, com.syvonia.jfkit.data.Blocks.FailureBlock errorBlock) {
        FileOutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(file);
        }
        catch (FileNotFoundException error) {
            LogFormat.logQuoted("Failed to create file output stream. [filePath = '", file.getPath(), "']", TAG);

            if (errorBlock != null) {
                errorBlock.i(error);
            }
        }

        if (outputStream != null) {
            try {
                int read;

                while (true) {
                    read = inputStream.read(buffer);

                    // The loop stops on -1 and also on 0, so a zero-length buffer writes nothing
                    // and still returns true.
                    if (!(read > 0)) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);
                }

                outputStream.flush();

                return true;
            }
            catch (IOException error) {
                AppLog.error(TAG, "Failed to write input stream to file. [filePath = '" + file.getPath() + "']");

                if (errorBlock != null) {
                    errorBlock.i(error);
                }
            }
            finally {
                try {
                    outputStream.close();
                }
                catch (IOException error) {
                    AppLog.error(TAG, "Failed to close file output stream.");
                }
            }
        }

        // Reached when the output stream could not be opened or when a read or write failed.
        return false;
    }
}
