/*
 * Keeps one process-wide map of named values in an enum singleton; the map is set whole, read by
 * key and dropped by clear. get returns null when no map is set, and otherwise passes the
 * looked-up value and the requested class to Utilities.b.
 */
package com.dorvano.client.layout.activities;

import com.syvonia.jfkit.utilities.Utilities;

import java.util.HashMap;
import java.util.Map;

/**
* Singleton holding a map of values until it is cleared.
**/
public enum SessionStore {

    INSTANCE;

    private Map<String, Object> values;

    public static void clear() {
        INSTANCE.values = null;
    }

    //--Check Methods--

    public static boolean hasValues() {
        return INSTANCE.values != null;
    }

    //--Setter and Getter Methods--

    @SuppressWarnings("unchecked")
    public static void set(final HashMap values) {
        // The raw HashMap is cast without a check and the reference is kept, so later changes the
        // caller makes to it show through get.
        INSTANCE.values = (Map<String, Object>) values;
    }

    public static Object get(final String key, final Class clazz) {
        final Map<String, Object> values = INSTANCE.values;

        if (values != null) {
            final Object object = values.get(key);

            return Utilities.b(clazz, object);
        }

        return null;
    }

}
