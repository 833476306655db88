/*
 * Each block reads and writes one-element arrays shared by the three steps, so the decoded bitmap,
 * its larger side, the rotation and the canceled flag pass from step to step through those boxes
 * rather than through return values. Each public constructor fills only the fields its step uses
 * and leaves the rest null, so a block must be built with the constructor that matches its kind.
 * Kind 5 has to run before the completing step, which reads the rawImage and maxDimension that
 * kind 5 fills.
 */
package com.dorvano.client.layout.fragments.expert;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.dorvano.persistence.ImageThumbnail;
import com.dorvano.persistence.PhotoImporter;
import com.syvonia.jfkit.data.Blocks;

import java.io.IOException;
import java.io.InputStream;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

/**
 * The steps of PhotoImporter's import pipeline that read the picked picture. Kind 5 decodes it
 * into rawImage and records its larger side, kind 6 reads its EXIF rotation into magnitude, and
 * kind 7, always last, completes with the picture or with an error. A step that fails sets the
 * shared canceled flag, which makes the later steps skip their work.
 */
public final class PipelineBlock implements Blocks.Block {

    public final int kind;
    public final long[] maxDimension;
    public final LogTagSupplier logTag;
    public final Bitmap[] rawImage;
    public final ContentResolver contentResolver;
    public final Uri imageUri;
    public final boolean[] canceled;
    public final PhotoImporter importer;
    public final int[] magnitude;
    public final Blocks.Completion completion;

    /**
     * Builds the decoding step, kind 5, which needs the resolver, the uri and the rawImage and
     * maxDimension boxes it fills.
     */
    public PipelineBlock(long[] maxDimension, LogTagSupplier logTag, Bitmap[] rawImage, ContentResolver contentResolver,
                         Uri imageUri, boolean[] canceled, int kind) {
        this(kind, maxDimension, logTag, rawImage, contentResolver, imageUri, canceled, null, null, null);
    }

    /**
     * Builds the rotation step, kind 6, which has importer turn the EXIF data into a rotation.
     */
    public PipelineBlock(PhotoImporter importer, boolean[] canceled, LogTagSupplier logTag, int[] magnitude,
                         ContentResolver contentResolver, Uri imageUri, int kind) {
        this(kind, null, logTag, null, contentResolver, imageUri, canceled, importer, magnitude, null);
    }

    /**
     * Builds the completing step, which never opens the picture, so the resolver and uri stay
     * null.
     */
    public PipelineBlock(long[] maxDimension, LogTagSupplier logTag, boolean[] canceled, Blocks.Completion completion,
                         Bitmap[] rawImage, int[] magnitude, int kind) {
        this(kind, maxDimension, logTag, rawImage, null, null, canceled, null, magnitude, completion);
    }

    private PipelineBlock(int kind, long[] maxDimension, LogTagSupplier logTag, Bitmap[] rawImage,
                          ContentResolver contentResolver, Uri imageUri, boolean[] canceled, PhotoImporter importer,
                          int[] magnitude, Blocks.Completion completion) {
        this.kind = kind;
        this.maxDimension = maxDimension;
        this.logTag = logTag;
        this.rawImage = rawImage;
        this.contentResolver = contentResolver;
        this.imageUri = imageUri;
        this.canceled = canceled;
        this.importer = importer;
        this.magnitude = magnitude;
        this.completion = completion;
    }

    @Override
    public final void b() {
        switch (this.kind) {
            case 5: {
                // A step canceled earlier leaves rawImage and maxDimension as they were.
                if (canceled[0]) {
                    return;
                }
                AppLog.debugTagged(logTag, "Loading photo imported from the MediaStore.");
                Bitmap bitmap = null;
                // The try block closes the stream whether decoding succeeds or throws, and
                // decodeStream returns null for data it cannot decode.
                try (InputStream stream = contentResolver.openInputStream(imageUri)) {
                    bitmap = stream == null ? null : BitmapFactory.decodeStream(stream);
                } catch (IOException | SecurityException e) {
                    AppLog.errorTagged(logTag, "Failed to open photo imported from the MediaStore.");
                }
                // A null stream, undecodable data and a failed open all end here, and each cancels
                // the remaining steps.
                if (bitmap == null) {
                    canceled[0] = true;
                    return;
                }
                rawImage[0] = bitmap;
                // For a 4000 by 3000 picture, maxDimension becomes 4000.
                maxDimension[0] = Math.max(bitmap.getWidth(), bitmap.getHeight());
                break;
            }
            case 6: {
                if (canceled[0]) {
                    return;
                }
                // Without readable EXIF data the picture is taken as it is, unrotated.
                try (InputStream stream = contentResolver.openInputStream(imageUri)) {
                    magnitude[0] = stream == null ? 0 : importer.getImageRotation(new ExifInterface(stream));
                } catch (IOException | SecurityException e) {
                    // Unlike a decoding failure, a failed read here only logs and does not set
                    // canceled, so the picture still completes.
                    AppLog.warnTagged(logTag, "Failed to read the orientation of the photo imported from the MediaStore.");
                    magnitude[0] = 0;
                }
                break;
            }
            default: {
                final Bitmap bitmap = rawImage[0];
                // rawImage is still null when kind 5 never ran or was skipped, and that is
                // reported as the same error as a cancellation.
                if (canceled[0] || bitmap == null) {
                    completion.b(new com.syvonia.jfkit.data.Error(Integer.MAX_VALUE, "PhotoGallery", null, null), true);
                    return;
                }
                AppLog.debugTagged(logTag, "Photo imported from the MediaStore.");
                // The long larger side is narrowed to int, so 4000 stays 4000.
                completion.c(new ImageThumbnail((int) maxDimension[0], bitmap));
                break;
            }
        }
    }
}
