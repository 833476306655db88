/*
 * Holds an immutable span of text given by a start location and a length. toString renders the
 * span as a "range:" prefix followed by a JSON object holding both numbers.
 */
package com.dorvano.data;

import androidx.annotation.NonNull;

import com.dorvano.roots.BaseLoggable;

import java.util.Locale;

import app.callbacks.AppLog;
import org.json.JSONException;
import org.json.JSONObject;
import app.dispatch.StringUtils;

public final class TextRange extends BaseLoggable implements Cloneable {
    // Static:
    private static final String TYPE_NAME = "Range";
    /**
     * Built with Locale.US so the prefix does not change under locales with unusual lower-case
     * rules; it is always "range:".
     */
    private static final String PREFIX = TYPE_NAME.toLowerCase(Locale.US) + ":";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_LENGTH = "length";

    public final int location;
    public final int length;

    /**
     * The start argument becomes location. Neither value is range-checked, so negative numbers are
     * kept as given.
     */
    public TextRange(final int _start, final int _length) {
        super();

        location = _start;
        length = _length;
    }

    @NonNull
    @Override
    public final String getLogTagPrefix() {
        return TYPE_NAME;
    }

    /**
     * For location 3 and length 5, the result is "range:" followed by a JSON object with location
     * 3 and length 5.
     */
    public String toString() {
        final JSONObject params = new JSONObject();
        try {
            params.putOpt(KEY_LOCATION, location);
            params.putOpt(KEY_LENGTH, length);
        } catch(final JSONException _ex) {
            // On failure the error is logged with both numbers, and whatever params holds is still
            // appended after the prefix.
            AppLog.error(this, StringUtils.concat("Failed to serialize range. [location = '",
                                                  String.valueOf(location),
                                                  "'; length = '",
                                                  String.valueOf(length),
                                                  "']"));
        }
        return PREFIX + params;
    }
}
