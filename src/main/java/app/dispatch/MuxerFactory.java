/*
 * Opens a MediaMuxer on the file named in the output options, after trying to make sure its parent
 * folder exists. It then records that file's URI as the recording session's output.
 */
package app.dispatch;

import android.media.MediaMuxer;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import support.CameraLog;

public final class MuxerFactory {
    public final ParcelCreator outputOptions;

    public MuxerFactory(ParcelCreator outputOptions) {
        this.outputOptions = outputOptions;
    }

    public final MediaMuxer createMuxer(int format, RecordingHandle bufferProvider) throws IOException {
        Uri EMPTY = Uri.EMPTY;
        ParcelCreator options = this.outputOptions;
        if (!(options instanceof ParcelCreator)) {
            Class<?> optionsClass = options.getClass();
            throw new AssertionError("Invalid output options type: " + optionsClass.getSimpleName());
        }
        File file = options.settings.file;
        File parentFile = file.getParentFile();
        // A missing parent, a parent that is not a directory, or a failed mkdirs only logs a
        // warning. The MediaMuxer constructor then throws IOException if the path cannot be
        // opened.
        if (parentFile == null || (parentFile.exists() ? !parentFile.isDirectory() : !parentFile.mkdirs())) {
            CameraLog.warn("Recorder", "Failed to create folder for " + file.getAbsolutePath());
        }
        MediaMuxer mediaMuxer = new MediaMuxer(file.getAbsolutePath(), format);
        Uri fileUri = Uri.fromFile(file);
        ((RecorderSession) bufferProvider.owner).outputUri = fileUri;
        return mediaMuxer;
    }
}
