/*
 * Imports a picked photo by running its processing steps as chained operations on one queue owned
 * by the shared instance. handleImagePickResult builds two fixed steps, a cropping and a
 * compressing step when the options enable them, and a final step that receives the completion,
 * then makes each wait for the one before and submits them all together. The steps share
 * single-element arrays for the bitmap, a magnitude, a maximum dimension and one cancel flag.
 * Failures found before the chain is built report an error through the completion instead.
 */
package com.dorvano.persistence;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import com.dorvano.client.dependencies.webrtc.fragments.MultiTaskBlock;
import com.dorvano.client.layout.fragments.expert.PipelineBlock;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.core.operations.BlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;

import androidx.exifinterface.media.ExifInterface;

import java.util.ArrayList;

public final class PhotoImporter extends BaseLoggable
{
    private static PhotoImporter instance;
    /**
     * Created once per instance, so every import made through getInstance submits its steps to
     * this same queue.
     */
    private final OperationQueue operationQueue;

    public PhotoImporter() {
        this.operationQueue = OperationQueue.n(1, "PhotoGallery");
    }

    /**
     * Created lazily and only once: a second check under the class lock stops two threads both
     * creating an instance.
     */
    public static PhotoImporter getInstance() {
        PhotoImporter current = instance;
        if (current == null) {
            synchronized (PhotoImporter.class) {
                current = instance;
                if (current == null) {
                    PhotoImporter created = new PhotoImporter();
                    instance = created;
                    current = instance;
                }
            }
        }

        return current;
    }

    @Override
    public final String getLogTagPrefix() {
        return "PhotoGallery";
    }

    /**
     * EXIF orientations 3, 6 and 8 are the plain 180, 90 and 270 degree rotations. Normal (1), the
     * mirrored values and any unknown value give 0.
     */
    public final int getImageRotation(ExifInterface exifInterface) {
        // A missing attribute yields the default 0, which takes the warning branch; for example a
        // stored value of 6 gives 90.
        int orientationAttribute = exifInterface.getAttributeInt("Orientation", 0);

        int rotation;
        switch (orientationAttribute) {
            case 0:
                AppLog.warnTagged(this, "Orientation attribute is undefined.");
                rotation = 0;
                break;
            case 3:
                rotation = 180;
                break;
            case 6:
                rotation = 90;
                break;
            case 8:
                rotation = 270;
                break;
            default:
                rotation = 0;
        }

        return rotation;
    }

    public final void handleImagePickResult(Context context, int resultCode, Intent intent, PhotoPickerOptions options, PhotoPickCompletion completion) {
        // -1 is Activity.RESULT_OK; any other result code, and a successful result without a data
        // uri, skip the whole chain and reach the error at the end.
        boolean success = resultCode == -1;
        if (success) {
            // Load Image.
            Uri imageUri = intent.getData();
            if (imageUri != null) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver == null) {
                    // The same error code and domain as the final fallback, so a caller cannot
                    // tell a missing resolver from a cancelled pick.
                    com.syvonia.jfkit.data.Error error = new com.syvonia.jfkit.data.Error(Integer.MAX_VALUE, "PhotoGallery", null, null);
                    completion.b(error, true);
                    return;
                }

                LogTagSupplier logTag = this.getLogTag();
                // Single-element arrays act as mutable slots shared by the pipeline blocks,
                // including one cancel flag for every step.
                boolean[] canceled = new boolean[1];
                int[] magnitude = new int[1];
                Bitmap[] rawImage = new Bitmap[1];
                long[] maxDimension = new long[1];

                // At most five operations are added (two fixed, two optional, one final), so a
                // capacity of 6 means the list never regrows.
                int sizeHint = 6;
                ArrayList<Operation> pipeline = new ArrayList<>(sizeHint);

                Blocks.Block loadMetadata = new PipelineBlock(maxDimension, logTag, rawImage, contentResolver, imageUri, canceled, 5);
                Operation op1 = new BlockOperation(loadMetadata);
                pipeline.add(op1);

                Blocks.Block detectRotation = new PipelineBlock(this, canceled, logTag, magnitude, contentResolver, imageUri, 6);
                Operation op2 = new BlockOperation(detectRotation);
                pipeline.add(op2);

                // Cropping and compression steps are only added when enabled, and the chaining
                // below links whatever steps are present.
                boolean crop = options.isCropping();
                if (crop) {
                    Blocks.Block cropImage = new MultiTaskBlock(this, canceled, logTag, options, rawImage, 8);
                    pipeline.add(new BlockOperation(cropImage));
                }

                boolean reduce = options.isCompressing();
                if (reduce) {
                    Blocks.Block decompressImage = new MultiTaskBlock(this, canceled, logTag, rawImage, magnitude, 9);
                    pipeline.add(new BlockOperation(decompressImage));
                }

                // Final step, always last: reports the result or error through completion.
                Operation op7 = new BlockOperation(new PipelineBlock(maxDimension, logTag, canceled, completion, rawImage, magnitude, 7));
                pipeline.add(op7);

                // Sequential execution.
                for (int i = 1; i < pipeline.size(); i++) {
                    Operation task = pipeline.get(i);
                    Operation prev = pipeline.get(i - 1);

                    // Operation.b makes task wait for prev, so a step becomes ready only after the
                    // one before it finishes; with cropping off and compressing on, the order is
                    // op1, op2, the compressing step, op7, the same chaining Operation.e performs.
                    task.b(prev);
                }

                // Process pipeline.
                operationQueue.f(pipeline, false);
                // From here on only the final step reports the result, so the error path below
                // must not run for a started chain.
                return;
            }
        }

        // Complete with error.
        com.syvonia.jfkit.data.Error error = new com.syvonia.jfkit.data.Error(Integer.MAX_VALUE, "PhotoGallery", null, null);
        // Reached when the pick failed or returned no uri; no operation is queued in that case.
        completion.b(error, true);
    }
}
