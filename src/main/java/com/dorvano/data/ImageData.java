/*
 * Mutable image record holding a url, caption, label, description and raw image bytes. The image
 * bytes are filled only from a base64 data URI: the text is decoded, turned into a Bitmap and
 * stored again as PNG.
 */
package com.dorvano.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

public final class ImageData {

  private String             url;
  private String             caption;
  private String             label;
  private String             description;
  private byte[]             imageBytes;
  private WeakReference<Bitmap> cachedBitmap;

  public final byte[] getImageBytes() {
    return imageBytes;
  }

  public final String getLabel() {
    return label;
  }

  // Decodes a base64 data URI (prefix up to the first comma is dropped) and stores it re-encoded as PNG.
  public final void setImageFromDataUri(final String dataUri) {
    if(!TextUtils.isEmpty(dataUri)) {
      // The greedy pattern removes everything up to the last comma, so "data:image/png;base64,XYZ"
      // leaves "XYZ" to decode.
      final byte[] processed_bytes = Base64.decode(dataUri.replaceFirst("^.*,", ""), Base64.DEFAULT);
      if(processed_bytes != null) {
        final Bitmap image_bitmap = BitmapFactory.decodeByteArray(processed_bytes, 0, processed_bytes.length);
        // When the decoded bytes are not an image that BitmapFactory can read, imageBytes keeps
        // its previous value.
        if(image_bitmap != null) {
          final ByteArrayOutputStream output_stream = new ByteArrayOutputStream();
          // PNG is lossless, so the quality argument of 100 has no effect on the output.
          image_bitmap.compress(Bitmap.CompressFormat.PNG, 100, output_stream);
          imageBytes = output_stream.toByteArray();
        }
      }
    }
  }

  public final void setCaption(String caption) {
    this.caption = caption;
  }

  public final void setLabel(String label) {
    this.label = label;
  }

  public final void setDescription(String description) {
    this.description = description;
  }

  public final void setUrl(String url) {
    this.url = url;
  }
}
