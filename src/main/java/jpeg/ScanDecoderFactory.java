/*
 * Decodes an encoded image into a CloseableImage, given a size, decode options and a color space.
 */
package jpeg;

import color.ColorSpace;

import image.CloseableImage;
import image.EncodedImage;
import image.ImageDecodeOptions;

public interface ScanDecoderFactory {

  CloseableImage decode(EncodedImage encodedImage, int size, ImageDecodeOptions options, ColorSpace colorSpace);
}
