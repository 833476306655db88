/*
 * Imports a photo the user picks from the system gallery, either saving it into ImagesStore under
 * a key or keeping it as an in-memory Bitmap. startActivityForResult launches an image picker, and
 * onActivityResult takes the returned URI and hands it to importPhoto. importPhoto builds a chain
 * of operations on one serial queue: load, find the EXIF rotation, an optional resize, an optional
 * rotate and an optional completion. The steps share state through one-element arrays captured by
 * the lambdas, and an error flag set by the load step makes each later step skip its work.
 * ImportParameters chooses resize and rotate behaviour, and the result types report where the
 * photo is and what rotation still applies.
 */
package com.dorvano.persistence;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.dorvano.logs.Logger;
import com.dorvano.roots.AppObject;
import com.syvonia.jfkit.core.operations.BlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.data.Images;
import com.syvonia.jfkit.data.Strings;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PhotoGalleryManager extends AppObject
{

    /**
     * Serial queue named after the class; every import's operations go here, so two imports never
     * run their steps at the same time on this queue.
     */
    private OperationQueue _queue = OperationQueue.newSerialQueue(getClass().getSimpleName());

    @Override
    protected OperationQueue getQueue()
    {
        return _queue;
    }

    /**
     * Created lazily by sharedInstance; the private constructor keeps this the only instance made
     * through this class.
     */
    private static PhotoGalleryManager _sharedInstance = null;

    /**
     * Double-checked creation: the unlocked null test avoids taking the class lock once the
     * instance exists, and the second test inside the lock stops two racing threads from both
     * constructing one.
     */
    public static PhotoGalleryManager sharedInstance()
    {
        if (_sharedInstance == null)
        {
            synchronized (PhotoGalleryManager.class)
            {
                if (_sharedInstance == null)
                {
                    _sharedInstance = new PhotoGalleryManager();
                }
            }
        }
        return _sharedInstance;
    }

    private PhotoGalleryManager()
    {

    }

    /**
     * Returns the photo's clockwise rotation in degrees (0, 90, 180 or 270), or 0 when nothing can
     * be read. On API 24+ it first reads EXIF through a file descriptor; if that yields no
     * ExifInterface it falls back to the MediaStore row. There it tries EXIF from the DATA file
     * path, and only if that also fails uses the stored ORIENTATION column.
     */
    protected int findPhotoRotation(ContentResolver contentResolver, Uri uri)
    {
        String logTag = getLogTag();
        ExifInterface exif = null;

        // ExifInterface(FileDescriptor) is only used from Android N onward; older devices go
        // straight to the MediaStore query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            try (ParcelFileDescriptor parcel = contentResolver.openFileDescriptor(uri, "r"))
            {
                if (parcel != null)
                {
                    FileDescriptor fileDescriptor = parcel.getFileDescriptor();
                    if (fileDescriptor != null)
                    {
                        exif = new ExifInterface(fileDescriptor);
                    }
                }
            }
            catch (IOException e)
            {
                Logger.logError(logTag, "Failed to read EXIF interface from parcel file descriptor.", e);
            }

            // An EXIF object that opened is trusted even if its orientation tag is missing; the
            // MediaStore fallback runs only when no EXIF could be opened.
            if (exif != null)
            {
                return findPhotoRotation(exif);
            }
        }

        String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION };
        Cursor cursor = MediaStore.Images.Media.query(contentResolver, uri, columns);
        if (cursor == null)
        {
            Logger.logError(logTag, "Failed to query MediaStore for photo orientation.");
            return 0;
        }

        int rotation = 0;
        // An empty cursor leaves rotation at 0; the cursor is still closed below.
        if (cursor.getCount() > 0 && cursor.moveToFirst())
        {
            String filePathColumn = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            if (filePathColumn != null)
            {
                try
                {
                    exif = new ExifInterface(filePathColumn);
                }
                catch (IOException e)
                {
                    Logger.logError(logTag, "Failed to read EXIF interface from MediaStore.", e);
                }

                if (exif != null)
                {
                    rotation = findPhotoRotation(exif);
                }
            }

            // exif is still null here only when the path was null or the path-based read threw,
            // because reaching this query means the descriptor attempt gave no EXIF. In that case
            // the MediaStore ORIENTATION column is used instead.
            if (exif == null)
            {
                rotation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
            }
        }

        cursor.close();

        return rotation;
    }

    /**
     * Maps the EXIF orientation tag to degrees. Only the four pure-rotation values are mapped;
     * undefined logs a warning, and mirrored or transposed orientations fall through the switch
     * and return 0.
     */
    protected int findPhotoRotation(ExifInterface exif)
    {
        int rotation = 0;
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        switch (orientation)
        {
        case ExifInterface.ORIENTATION_UNDEFINED:
            Logger.logWarning(getLogTag(), "Orientation attribute is undefined.");
            break;
        case ExifInterface.ORIENTATION_NORMAL:
            rotation = 0;
            break;
        case ExifInterface.ORIENTATION_ROTATE_90:
            rotation = 90;
            break;
        case ExifInterface.ORIENTATION_ROTATE_180:
            rotation = 180;
            break;
        case ExifInterface.ORIENTATION_ROTATE_270:
            rotation = 270;
            break;
        }
        return rotation;
    }

    /**
     * Disk variant: the photo is saved into ImagesStore under a key taken from the URI's last path
     * segment with its extension removed, and resize and rotate then load, change and re-save that
     * stored copy. The completion receives the domain, the key and any rotation not yet applied.
     */
    protected void importPhoto(final Context context, final Uri uri, final ImportParameters importParameters,
            final DiskImportCompletion completion)
    {
        final String domain = getClass().getSimpleName();
        final String logTag = getLogTag();

        final ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null)
        {
            // Failing before anything is queued: the completion is called at once on the caller's
            // thread with the extra true argument, unlike the queued finish step.
            if (completion != null)
            {
                completion.executeWithError(new Error(domain, Integer.MAX_VALUE), true);
            }

            return;
        }

        final String key = Strings.newStringByDeletingPathExtension(uri.getLastPathSegment());

        // One-element arrays let the lambdas below write shared state that later operations read;
        // they run one after another, so no locking is used.
        final boolean[] errorHasOccurred = { false };
        final int[] rotation = { 0 };

        final long[] testStartTime = { 0 };

        // Holds up to five operations in the order they must run; the dependency loop below links
        // them in this list order.
        List<Operation> operations = new ArrayList<>(6);

        Operation importOperation = new BlockOperation(() -> {
            testStartTime[0] = System.currentTimeMillis();
            Logger.logDebug(logTag, "Importing photo from the MediaStore. [workingInMemory = 'false']");

            boolean finished = false;
            // An OutOfMemoryError sets the error flag and ends the loop, like an I/O or store
            // error.
            while (!finished)
            {
                System.gc();
                try
                {
                    Bitmap photo = MediaStore.Images.Media.getBitmap(contentResolver, uri);
                    ImagesStore.saveImage(context, photo, key, domain);
                    photo.recycle();
                    finished = true;
                }
                catch (com.syvonia.jfkit.data.Error | IOException e)
                {
                    Logger.logError(logTag, "Failed to import chosen photo from the MediaStore.", e);

                    errorHasOccurred[0] = true;
                    finished = true;
                }
                catch (OutOfMemoryError e)
                {
                    Logger.logError(logTag, "Out of memory!", e);

                    errorHasOccurred[0] = true;
                    finished = true;
                }
            }
        });
        operations.add(importOperation);

        Blocks.Block findOrientation = () -> {
            if (!errorHasOccurred[0])
            {
                Logger.logDebug(logTag, "Finding orientation of photo imported from the MediaStore.");
                rotation[0] = findPhotoRotation(contentResolver, uri);
            }
        };
        Operation orientationOperation = new BlockOperation(findOrientation);
        operations.add(orientationOperation);

        // Default ImportParameters leave resizing off, so this step is only added when a caller
        // turns it on.
        if (importParameters.shouldResizeIfNeeded())
        {
            Blocks.Block resizePhoto = () -> {
                if (errorHasOccurred[0])
                {
                    return;
                }

                Logger.logDebug(logTag, "Resizing photo imported from the MediaStore.");

                int maxWidth = importParameters.getMaxWidth();
                int maxHeight = importParameters.getMaxHeight();

                // The disk resize returns at once when either bound is 0, so a resize with unset
                // bounds does nothing.
                resizePhoto(context, domain, key, maxWidth, maxHeight);
                System.gc();
            };
            Operation resizeOperation = new BlockOperation(resizePhoto);
            operations.add(resizeOperation);
        }

        if (importParameters.shouldRotateIfNeeded())
        {
            Blocks.Block rotatePhoto = () -> {
                if (errorHasOccurred[0])
                {
                    return;
                }

                Logger.logDebug(logTag, "Rotating photo imported from the MediaStore.");

                // rotatePhoto returns true only after the rotated image is saved; rotation is then
                // reset to 0 so the result tells the caller no further rotation is needed. On
                // false the detected angle is kept for the caller to apply.
                if (rotatePhoto(context, domain, key, rotation[0]))
                {
                    rotation[0] = 0;
                }
                System.gc();
            };
            Operation rotateOperation = new BlockOperation(rotatePhoto);
            operations.add(rotateOperation);
        }

        if (completion != null)
        {
            Blocks.Block finish = () -> {
                long duration = System.currentTimeMillis() - testStartTime[0];
                // Splits elapsed milliseconds into whole seconds and the rest: 2350 ms gives
                // floor(2.35) = 2 seconds and 2350 - 2000 = 350 ms.
                long durationSecs = Math.round(Math.floor(duration / 1000.0));
                long durationMs = Math.max(duration - (1000 * durationSecs), 0);

                Logger.logDebug(logTag,
                        String.format(Locale.US,
                                "Completed photo import request. [succeeded = '%s'; time = '%draw %dms']",
                                (errorHasOccurred[0] ? "false" : "true"), durationSecs, durationMs));

                if (errorHasOccurred[0])
                {
                    completion.executeWithError(new Error(domain, Integer.MAX_VALUE));
                }
                else
                {
                    completion.executeWithResult(new DiskImportResult(domain, key, rotation[0]));
                }
            };
            Operation finishOperation = new BlockOperation(finish);
            operations.add(finishOperation);
        }

        // Each operation depends on the one before it, giving the order import, orientation,
        // resize, rotate, finish for whichever of them were added.
        for (int i = 1; i < operations.size(); i++)
        {
            Operation prev = operations.get(i - 1);
            Operation curr = operations.get(i);
            curr.addDependency(prev);
        }

        getQueue().addOperations(operations);
    }

    /**
     * Memory variant: the bitmap stays in memory across the steps, and each step that produces a
     * new bitmap recycles the old one. The completion receives the final bitmap, and the manager
     * does not recycle it after handing it over.
     */
    protected void importPhoto(final Context context, final Uri uri, final ImportParameters importParameters,
            final MemoryImportCompletion completion)
    {
        final String domain = getClass().getSimpleName();
        final String logTag = getLogTag();

        final ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null)
        {
            if (completion != null)
            {
                completion.executeWithError(new Error(domain, Integer.MAX_VALUE), true);
            }

            return;
        }

        final boolean[] errorHasOccurred = { false };
        final int[] rotation = { 0 };
        final Bitmap[] photo = { null };

        final long[] testStartTime = { 0 };

        List<Operation> operations = new ArrayList<>(6);

        Operation importOperation = new BlockOperation(() -> {
            testStartTime[0] = System.currentTimeMillis();
            Logger.logDebug(logTag, "Importing photo from the MediaStore. [workingInMemory = 'true']");

            // Same single-pass loop as the disk variant; only I/O errors and OutOfMemoryError are
            // caught, since nothing is saved to the store here.
            boolean finished = false;
            while (!finished)
            {
                System.gc();
                try
                {
                    photo[0] = MediaStore.Images.Media.getBitmap(contentResolver, uri);
                    finished = true;
                }
                catch (IOException e)
                {
                    Logger.logError(logTag, "Failed to import chosen photo from the MediaStore.", e);

                    errorHasOccurred[0] = true;
                    finished = true;
                }
                catch (OutOfMemoryError e)
                {
                    Logger.logError(logTag, "Out of memory!", e);

                    errorHasOccurred[0] = true;
                    finished = true;
                }
            }
        });
        operations.add(importOperation);

        Operation orientationOperation = new BlockOperation(() -> {
            if (!errorHasOccurred[0])
            {
                Logger.logDebug(logTag, "Finding orientation of photo imported from the MediaStore.");
                rotation[0] = findPhotoRotation(contentResolver, uri);
            }
        });
        operations.add(orientationOperation);

        // Unlike the disk variant, there is no check here for a zero max width or height before
        // calling the resizer.
        if (importParameters.shouldResizeIfNeeded())
        {
            Operation resizeOperation = new BlockOperation(() -> {
                if (errorHasOccurred[0])
                {
                    return;
                }

                Logger.logDebug(logTag, "Resizing photo imported from the MediaStore.");

                int maxWidth = importParameters.getMaxWidth();
                int maxHeight = importParameters.getMaxHeight();

                Bitmap resized = resizePhoto(photo[0], maxWidth, maxHeight);
                // The resizer may return the same bitmap when no change is made; only a distinct
                // new bitmap causes the old one to be recycled and replaced.
                if (resized != photo[0])
                {
                    photo[0].recycle();
                    photo[0] = resized;
                }
                System.gc();
            });
            operations.add(resizeOperation);
        }

        if (importParameters.shouldRotateIfNeeded())
        {
            Operation rotateOperation = new BlockOperation(() -> {
                if (errorHasOccurred[0])
                {
                    return;
                }

                Logger.logDebug(logTag, "Rotating photo imported from the MediaStore.");

                Bitmap rotated = rotatePhoto(photo[0], rotation[0]);
                // A distinct bitmap means the rotation was applied, so rotation is cleared; an
                // unchanged bitmap keeps the detected angle for the caller.
                if (rotated != photo[0])
                {
                    photo[0].recycle();
                    photo[0] = rotated;
                    rotation[0] = 0;
                }
                System.gc();
            });
            operations.add(rotateOperation);
        }

        if (completion != null)
        {
            Operation finishOperation = new BlockOperation(() -> {
                long duration = System.currentTimeMillis() - testStartTime[0];
                long durationSecs = Math.round(Math.floor(duration / 1000.0));
                long durationMs = Math.max(duration - (1000 * durationSecs), 0);

                Logger.logDebug(logTag,
                        String.format(Locale.US,
                                "Completed photo import request. [succeeded = '%s'; time = '%draw %dms']",
                                (errorHasOccurred[0] ? "false" : "true"), durationSecs, durationMs));

                if (errorHasOccurred[0])
                {
                    completion.executeWithError(new Error(domain, Integer.MAX_VALUE));
                }
                else
                {
                    // The photo array holds the latest bitmap, after any resize or rotate replaced
                    // it.
                    completion.executeWithResult(new MemoryImportResult(photo[0], rotation[0]));
                }
            });
            operations.add(finishOperation);
        }

        for (int i = 1; i < operations.size(); i++)
        {
            Operation prev = operations.get(i - 1);
            Operation curr = operations.get(i);
            curr.addDependency(prev);
        }

        getQueue().addOperations(operations);
    }

    /**
     * Thin wrapper over Images.resizeImage with the bounds packed into a Geometry.Size; callers
     * compare the return with the input to see whether a new bitmap was made.
     */
    protected Bitmap resizePhoto(Bitmap image, int maxWidth, int maxHeight)
    {
        return Images.resizeImage(image, new Geometry.Size(maxWidth, maxHeight));
    }

    /**
     * Loads the stored photo, resizes it, and saves it back under the same key and domain,
     * recycling bitmaps as it goes. Load or save failures are only logged, so the import still
     * reports success.
     */
    protected void resizePhoto(Context context, String domain, String key, int maxWidth, int maxHeight)
    {
        if (maxWidth == 0 || maxHeight == 0)
        {
            return;
        }

        Bitmap image;
        try
        {
            image = ImagesStore.loadImage(context, key, domain);
        }
        catch (Error e)
        {
            Logger.logError(getLogTag(), "Failed to load the photo from the local store.", e);
            return;
        }

        Bitmap resized = resizePhoto(image, maxWidth, maxHeight);
        // Same bitmap back means no resize was needed, so the stored file is left untouched.
        if (resized == image)
        {
            image.recycle();
            return;
        }

        image.recycle();
        try
        {
            ImagesStore.saveImage(context, resized, key, domain);
        }
        catch (Error e)
        {
            Logger.logError(getLogTag(), "Failed to save the resized photo to the local store.", e);
        }

        resized.recycle();
    }

    protected Bitmap rotatePhoto(Bitmap image, int rotation)
    {
        return Images.rotateImage(image, rotation);
    }

    /**
     * Loads, rotates and re-saves the stored photo. Returns true only when a rotated copy was
     * written; a zero rotation, a failed load, an unchanged bitmap or a failed save all return
     * false.
     */
    protected boolean rotatePhoto(Context context, String domain, String key, int rotation)
    {
        if (rotation == 0)
        {
            return false;
        }

        Bitmap image;
        try
        {
            image = ImagesStore.loadImage(context, key, domain);
        }
        catch (Error e)
        {
            Logger.logError(getLogTag(), "Failed to load the photo from the local store.", e);
            return false;
        }

        Bitmap rotated = rotatePhoto(image, rotation);
        if (rotated == image)
        {
            image.recycle();
            return false;
        }

        image.recycle();
        try
        {
            ImagesStore.saveImage(context, rotated, key, domain);
        }
        catch (Error e)
        {
            Logger.logError(getLogTag(), "Failed to save the rotated photo to the local store.", e);
            return false;
        }

        rotated.recycle();
        return true;
    }

    /**
     * Uses default ImportParameters: no resizing, rotation on, bounds 0.
     */
    public void onActivityResult(Context context, int requestCode, Intent onActivityIntent,
            DiskImportCompletion completion)
    {
        onActivityResult(context, requestCode, onActivityIntent, new ImportParameters(), completion);
    }

    public void onActivityResult(Context context, int requestCode, Intent onActivityIntent,
            MemoryImportCompletion completion)
    {
        onActivityResult(context, requestCode, onActivityIntent, new ImportParameters(), completion);
    }

    /**
     * Imports only when the passed requestCode equals Activity.RESULT_OK and the intent carries a
     * data URI. Every other case calls the completion at once with an error.
     */
    public void onActivityResult(Context context, int requestCode, Intent onActivityIntent,
            ImportParameters importParameters, DiskImportCompletion completion)
    {
        boolean error = true;

        if (requestCode == Activity.RESULT_OK)
        {
            Uri uri = onActivityIntent.getData();
            if (uri != null)
            {
                error = false;
                importPhoto(context, uri, importParameters, completion);
            }
        }

        if (error && completion != null)
        {
            completion.executeWithError(new Error(getClass().getSimpleName(), Integer.MAX_VALUE), true);
        }
    }

    /**
     * Same logic as the disk overload, except the photo is kept in memory; the overload is chosen
     * by the completion's type.
     */
    public void onActivityResult(Context context, int requestCode, Intent onActivityIntent,
            ImportParameters importParameters, MemoryImportCompletion completion)
    {
        boolean error = true;

        if (requestCode == Activity.RESULT_OK)
        {
            Uri uri = onActivityIntent.getData();
            if (uri != null)
            {
                error = false;
                importPhoto(context, uri, importParameters, completion);
            }
        }

        if (error && completion != null)
        {
            completion.executeWithError(new Error(getClass().getSimpleName(), Integer.MAX_VALUE), true);
        }
    }

    /**
     * Opens a picker for any image MIME type; the chosen image's URI comes back as the data of the
     * result intent read by onActivityResult.
     */
    public void startActivityForResult(Activity parentActivity, int requestCode)
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        parentActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Options for one import. Defaults are bounds of 0, resizing off and rotation on, so a default
     * import only applies the EXIF rotation.
     */
    public static class ImportParameters
    {
        private int _maxHeight;
        private int _maxWidth;
        private boolean _shouldResizeIfNeeded;
        private boolean _shouldRotateIfNeeded;

        public int getMaxHeight()
        {
            return _maxHeight;
        }

        public void setMaxHeight(int maxHeight)
        {
            _maxHeight = maxHeight;
        }

        public int getMaxWidth()
        {
            return _maxWidth;
        }

        public void setMaxWidth(int maxWidth)
        {
            _maxWidth = maxWidth;
        }

        public boolean shouldResizeIfNeeded()
        {
            return _shouldResizeIfNeeded;
        }

        public void setShouldResizeIfNeeded(boolean shouldResizeIfNeeded)
        {
            _shouldResizeIfNeeded = shouldResizeIfNeeded;
        }

        public boolean shouldRotateIfNeeded()
        {
            return _shouldRotateIfNeeded;
        }

        public void setShouldRotateIfNeeded(boolean shouldRotateIfNeeded)
        {
            _shouldRotateIfNeeded = shouldRotateIfNeeded;
        }

        public ImportParameters()
        {
            _maxHeight = 0;
            _maxWidth = 0;
            _shouldResizeIfNeeded = false;
            _shouldRotateIfNeeded = true;
        }
    }

    /**
     * Points to the imported photo in ImagesStore by domain and key; rotation is the clockwise
     * angle still to apply, 0 when the stored copy was already rotated.
     */
    public static class DiskImportResult
    {
        private String _domain;
        private String _key;
        private int _rotation;

        public String getDomain()
        {
            return _domain;
        }

        public String getKey()
        {
            return _key;
        }

        public int getRotation()
        {
            return _rotation;
        }

        public DiskImportResult(String domain, String key, int rotation)
        {
            _domain = domain;
            _key = key;
            _rotation = rotation;
        }
    }

    /**
     * Holds the imported bitmap, which the receiver now owns, and the clockwise angle still to
     * apply, 0 once the bitmap itself was rotated.
     */
    public static class MemoryImportResult
    {
        private Bitmap _photo;
        private int _rotation;

        public Bitmap getPhoto()
        {
            return _photo;
        }

        public int getRotation()
        {
            return _rotation;
        }

        public MemoryImportResult(Bitmap photo, int rotation)
        {
            _photo = photo;
            _rotation = rotation;
        }
    }

    /**
     * Typed completion so the overloads of importPhoto and onActivityResult can be told apart by
     * argument type alone.
     */
    public static class DiskImportCompletion extends Blocks.Completion<DiskImportResult>
    {
        public DiskImportCompletion(Blocks.CompletionBlock<DiskImportResult> block)
        {
            super(block);
        }
    }

    public static class MemoryImportCompletion extends Blocks.Completion<MemoryImportResult>
    {
        public MemoryImportCompletion(Blocks.CompletionBlock<MemoryImportResult> block)
        {
            super(block);
        }
    }

}
