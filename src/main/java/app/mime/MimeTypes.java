/*
 * Resolves a MIME type from a path's extension by trying the HEIF map, then the platform
 * MimeTypeMap, then a small built-in map, and returns null when there is no extension or no match.
 */
package app.mime;

import checks.Preconditions;

import java.util.Locale;
import java.util.Map;

import maps.MapFactory;

import pairs.KeyValue;

import text.TextMatcher;

public abstract class MimeTypes {
    public static final Object extraMimeTypes;

    public static final String getMimeType(String path) {
        Preconditions.checkParameterNotNull(path, "path");
        int dotIndex = TextMatcher.lastIndexOf(path, '.', 0, 6);
        String extension;
        // A negative index, or a dot as the last character, means no extension, and the method
        // returns null.
        if (dotIndex >= 0 && dotIndex != path.length() - 1) {
            extension = path.substring(dotIndex + 1);
            Preconditions.checkValueNotNull(extension, "substring(...)");
        } else {
            extension = null;
        }

        String mimeType = null;
        if (extension != null) {
            // Locale.US keeps the lower-casing independent of the device locale, whose rules could
            // otherwise change letters such as "I".
            Locale locale = Locale.US;
            Preconditions.checkValueNotNull(locale, "US");
            // E.g. the extension "MKV" becomes "mkv", which resolves to video/x-matroska from
            // extraMimeTypes if the first two lookups return null.
            extension = extension.toLowerCase(locale);
            Preconditions.checkValueNotNull(extension, "toLowerCase(...)");
            mimeType = (String)MimeTypeDefaults.heifMimeTypes.get(extension);
            if (mimeType == null) {
                mimeType = MimeTypeDefaults.mimeTypeMap.getMimeTypeFromExtension(extension);
            }

            if (mimeType == null) {
                mimeType = (String)((Map)extraMimeTypes).get(extension);
            }
        }

        return mimeType;
    }

    static {
        extraMimeTypes = MapFactory.mapOf(new KeyValue[]{new KeyValue("mkv", "video/x-matroska"), new KeyValue("glb", "model/gltf-binary")});
    }
}
