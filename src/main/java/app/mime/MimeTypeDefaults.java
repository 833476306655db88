/*
 * Holds the platform MimeTypeMap singleton and a fixed map from the heif and heic extensions to
 * their image MIME types, both set once at class load.
 */
package app.mime;

import android.webkit.MimeTypeMap;

import base.MapHelper;

import java.util.Map;

public abstract class MimeTypeDefaults {
    public static final MimeTypeMap mimeTypeMap;
    public static final Map heifMimeTypes;

    static {
        mimeTypeMap = MimeTypeMap.getSingleton();
        MapHelper.of("image/heif", "heif", "image/heic", "heic");
        heifMimeTypes = MapHelper.of("heif", "image/heif", "heic", "image/heic");
    }
}
