/*
 * Defines a transcoder that writes an encoded image to an output data source, guided by target
 * info, decode options and a color space, and returns a RetryPolicy. canHandleFormat and
 * canTranscode let callers check support beforehand.
 */
package app.transcode;

import imaging.EncodedImageInfo;
import imaging.ImageDecodeOptions;

import android.graphics.ColorSpace;

import image.EncodedImage;

import datasource.ImageDataSource;

import media.loader.RetryPolicy;

import imageformat.ImageFormat;

public interface ImageTranscoder {
    RetryPolicy transcode(
            final EncodedImage encodedImage,

            final ImageDataSource output,
            final EncodedImageInfo targetInfo,
            final ImageDecodeOptions decodeOptions,
            final ColorSpace colorSpace);

    boolean canTranscode(
            final EncodedImage encodedImage,
            final EncodedImageInfo targetInfo,
            final ImageDecodeOptions decodeOptions);

    String getName();

    boolean canHandleFormat(final ImageFormat format);
}
