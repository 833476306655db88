/*
 * Creates an ImageTranscoder for an image format, optionally forcing conversion.
 */
package app.transcode;

import imageformat.ImageFormat;

public interface ImageTranscoderFactory {
    ImageTranscoder createImageTranscoder(final ImageFormat format, boolean forceConvertFormat);
}
