/*
 * Wraps org.json with deep equality, slicing, parsing, copying, building through JsonPopulator,
 * and typed getters that return null or a fallback rather than throw. Every lookup first passes
 * hasKey or hasIndex. These treat a null container, a missing key or an out-of-range index as
 * absent, and a JSON null too unless withNulls is true. Writes go through putSafely, which logs a
 * JSONException instead of rethrowing it.
 */
package app.device;

import androidx.annotation.Nullable;

import app.callbacks.AppLog;
import app.logging.LogFormat;

import com.syvonia.jfkit.utilities.Utilities;

import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Equality is checked by index for arrays and by key for objects, recursing into nested
 * arrays and objects and comparing any other values with Objects.equals.
 */
@SuppressWarnings("UnusedReturnValue")
public abstract class JsonUtils {

    private static final String TAG = "JSON";

    /**
     * nullGetter fills gaps in subArray. emptyObjectGetter builds a fresh JSONObject on every
     * call, so optJsonObjectOrEmpty never gives two callers the same empty instance.
     */
    private static final Utilities.Getter<Object> nullGetter = () -> null;
    private static final Utilities.Getter<JSONArray> emptyArrayGetter = JSONArray::new;
    private static final Utilities.Getter<JSONObject> emptyObjectGetter = JSONObject::new;

    @SuppressWarnings("WeakerAccess")
    public static boolean arraysEqual(@Nullable JSONArray arr1, @Nullable JSONArray arr2) {
        // Two nulls are equal, and exactly one null is not.
        if (arr1 == null || arr2 == null) {
            return arr1 == null && arr2 == null;
        }

        int count;
        if ((count = arr1.length()) != arr2.length()) {
            return false;
        }

        for (int i = 0; i < count; i++) {
            // Each index is compared first as arrays, then as objects, then as raw values, and
            // each later check runs only when both sides gave null for the earlier one. A JSON
            // null skips the first two checks because hasIndex is called with withNulls false.
            JSONArray regArr1 = hasIndex(arr1, i, false) ? (JSONArray) Utilities.b(JSONArray.class, arr1.opt(i)) : null;
            JSONArray regArr2 = hasIndex(arr2, i, false) ? (JSONArray) Utilities.b(JSONArray.class, arr2.opt(i)) : null;

            if (!arraysEqual(regArr1, regArr2)) {
                return false;
            }
            else if (regArr1 == null) {
                // Both are not arrays, so derive objects
                JSONObject obj1 = getObjectAtOrNull(arr1, i);

                if (!objectsEqual(obj1, getObjectAtOrNull(arr2, i))) {
                    return false;
                }
                else if (obj1 == null) {
                    // Both are not arrays or objects, so compare as values
                    Object val1 = hasIndex(arr1, i, true) ? arr1.opt(i) : null;
                    Object val2 = hasIndex(arr2, i, true) ? arr2.opt(i) : null;

                    if (!Objects.equals(val1, val2)) {
                        return false;
                    }
                }
            }
            // else, both are arrays and have already been checked
        }
        return true;
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean objectsEqual(@Nullable JSONObject obj1, @Nullable JSONObject obj2) {
        if (obj1 == null || obj2 == null) {
            return obj1 == null && obj2 == null;
        }

        // After the sizes match, keys are visited in obj1's iteration order, and the first key
        // whose obj2 entry does not match returns false.
        if (obj1.length() != obj2.length()) {
            return false;
        }

        Iterator<String> keys = obj1.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray arr = JsonUtils.getArrayOrNull(key, obj1);
            JSONArray arrCmpr = JsonUtils.getArrayOrNull(key, obj2);

            if (!arraysEqual(arr, arrCmpr)) {
                return false;
            }
            else if (arr == null) {
                // Both are not arrays, so derive nested objects
                JSONObject nestedObj = JsonUtils.getObjectOrNull(key, obj1);
                JSONObject nestedObjCmpr = JsonUtils.getObjectOrNull(key, obj2);

                if (!objectsEqual(nestedObj, nestedObjCmpr)) {
                    return false;
                }
                else if (nestedObj == null) {
                    // Both are not objects or arrays, so compare as values
                    Object val1 = JsonUtils.optValue(obj1, key, null);
                    Object val2 = JsonUtils.optValue(obj2, key, null);

                    if (!Objects.equals(val1, val2)) {
                        return false;
                    }
                }
            }
            // else, both are arrays and have already been checked
        }
        return true;
    }

    @Nullable
    public static JSONArray subArray(@Nullable JSONArray arr, int start, int count) {
        if (arr == null) {
            return null;
        }

        JSONArray subArr = new JSONArray();

        Utilities.Getter<Object> nullBlock = nullGetter;
        Object val;

        // Bounds are clamped to the array. With length 5, start -2 and count 4 copy indices 0 and
        // 1, while start 3 and count 4 copy indices 3 and 4. A zero or negative count gives an
        // empty array.
        for (int i = Math.max(start, 0); i < Math.min(start + count, arr.length()); i++) {
            // hasIndex with withNulls true keeps JSON null entries, and they are copied as they
            // are.
            val = JsonUtils.hasIndex(arr, i, true) ? arr.opt(i) : null;
            subArr.put(val == null ? nullBlock.get() : val);
        }
        return subArr;
    }

    @Nullable
    public static JSONArray parseArray(@Nullable String jsonString) {
        if (jsonString == null) {
            return null;
        }

        // When parsing fails, the whole input string is written to the log.
        try {
            return new JSONArray(jsonString);
        }
        catch (JSONException ignore) {
            // Not a valid JSON string, so return null
            LogFormat.logQuoted("Failed to parse JSON string. [type = 'array'; jsonString = '", jsonString, "']", TAG);
        }
        return null;
    }

    @Nullable
    public static JSONArray toJsonArray(@Nullable Object value) {
        if (value == null) {
            return null;
        }

        // First check if value is array itself before attempting to parse as string
        JSONArray regArr = (JSONArray) Utilities.b(JSONArray.class, value);

        // Only when the Utilities.b lookup with JSONArray.class gives null is the String.class
        // result passed to parseArray, which returns null for a null string.
        if (regArr != null) {
            return regArr;
        }
        return JsonUtils.parseArray((String) Utilities.b(String.class, value));
    }

    @Nullable
    public static JSONObject copyObject(@Nullable JSONObject other) {
        if (other == null) {
            return null;
        }

        JSONObject copyObj = new JSONObject();
        Object val;

        Iterator<String> keys = other.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optValue uses withNulls true, so keys holding JSON null are copied too and the copy
            // keeps the same key count.
            val = JsonUtils.optValue(other, key, null);
            JsonUtils.putSafely(copyObj, key, val);
        }
        return copyObj;
    }

    @Nullable
    public static JSONObject parseObject(@Nullable String jsonString) {
        if (jsonString == null) {
            return null;
        }

        try {
            return new JSONObject(jsonString);
        }
        catch (JSONException ignore) {
            // Not a valid JSON string, so return null
            LogFormat.logQuoted("Failed to parse JSON string. [type = 'object'; jsonString = '", jsonString, "']", TAG);
        }
        return null;
    }

    @Nullable
    public static JSONObject toJsonObject(@Nullable Object value) {
        if (value == null) {
            return null;
        }

        // First check if value is object itself before attempting to parse as string
        JSONObject regObj = (JSONObject) Utilities.b(JSONObject.class, value);

        if (regObj != null) {
            return regObj;
        }
        return JsonUtils.parseObject((String) Utilities.b(String.class, value));
    }

    @Nullable
    public static JSONObject buildObject(JsonPopulator initBlock) {
        JSONObject json;

        try {
            json = new JSONObject();
            // populate writes into an object created here. If it throws a JSONException, anything
            // it already added is dropped and null is returned, while any other exception
            // propagates.
            initBlock.populate(json);
        }
        catch (JSONException ignore) {
            // Unable to build object
            json = null;
            AppLog.error(TAG, "Failed to prepare new JSON object.");
        }

        return json;
    }

    /* region Properties */

    @Nullable
    public static Object optValue(JSONObject json, String key, Object defaultValue) {
        // A key mapped to JSON null returns JSONObject.NULL, not defaultValue. Only a missing key
        // or a null json yields the default.
        return JsonUtils.hasKey(json, key, true) ? json.opt(key) : defaultValue;
    }

    @Nullable
    public static Boolean getBooleanOrNull(String key, JSONObject json) {
        if (JsonUtils.hasKey(json, key, false)) {
            Boolean regBool = (Boolean) Utilities.b(Boolean.class, json.opt(key));

            if (regBool != null) {
                return regBool;
            }
        }
        return null;
    }

    public static Boolean optBooleanOrDefault(String key, JSONObject json) {
        Boolean value = JsonUtils.getBooleanOrNull(key, json);
        // FALSE is used whenever getBooleanOrNull gives null, so a missing key and an explicit
        // false look the same.
        return value != null ? value : Boolean.FALSE;
    }

    @Nullable
    public static Double getDoubleOrNull(String key, JSONObject json) {
        Number value = getNumberOrNull(key, json);
        return value != null ? value.doubleValue() : null;
    }

    public static Double optDoubleOrDefault(String key, JSONObject json) {
        Double value = JsonUtils.getDoubleOrNull(key, json);
        // The 0D fallback makes a missing or non-numeric key indistinguishable from a stored zero.
        return value != null ? value : 0D;
    }

    @Nullable
    public static Integer getIntOrNull(String key, JSONObject json) {
        Number value = getNumberOrNull(key, json);
        // intValue truncates toward zero and narrows, so 3.9 becomes 3 and -3.9 becomes -3.
        return value != null ? value.intValue() : null;
    }

    public static Integer optIntOrDefault(String key, JSONObject json) {
        Integer value = JsonUtils.getIntOrNull(key, json);
        return value != null ? value : 0;
    }

    @Nullable
    public static JSONArray getArrayOrNull(String key, JSONObject json) {
        if (JsonUtils.hasKey(json, key, false)) {
            JSONArray regArr = (JSONArray) Utilities.b(JSONArray.class, json.opt(key));

            if (regArr != null) {
                return regArr;
            }
        }
        return null;
    }

    @Nullable
    public static JSONObject getObjectOrNull(String key, JSONObject json) {
        if (JsonUtils.hasKey(json, key, false)) {
            JSONObject regObj = (JSONObject) Utilities.b(JSONObject.class, json.opt(key));

            if (regObj != null) {
                return regObj;
            }
        }
        return null;
    }

    @Nullable
    public static JSONObject optJsonObjectOrEmpty(String key, JSONObject json) {
        JSONObject regObj = JsonUtils.getObjectOrNull(key, json);
        // When no object is stored, the empty object returned is not attached to json, so putting
        // values into it does not add the key.
        return regObj != null ? regObj : JsonUtils.emptyObjectGetter.get();
    }

    @Nullable
    public static JSONObject getObjectAtOrNull(@Nullable JSONArray arr, int index) {
        if (JsonUtils.hasIndex(arr, index, false)) {
            JSONObject regObj = (JSONObject) Utilities.b(JSONObject.class, arr.opt(index));

            if (regObj != null) {
                return regObj;
            }
        }
        return null;
    }

    @Nullable
    public static Number getNumberOrNull(String key, JSONObject json) {
        if (JsonUtils.hasKey(json, key, false)) {
            // The key must hold a non-null value for Utilities.b to be consulted; otherwise the
            // result is null.
            return (Number) Utilities.b(Number.class, json.opt(key));
        }
        return null;
    }

    @Nullable
    public static String getStringOrDefault(JSONObject json, String key, @Nullable String defaultVal) {
        if (JsonUtils.hasKey(json, key, false)) {
            // defaultVal is returned for a missing key, for a JSON null, and whenever Utilities.b
            // gives null for String.class.
            String regStr = (String) Utilities.b(String.class, json.opt(key));

            if (regStr != null) {
                return regStr;
            }
        }
        return defaultVal;
    }

    public static String optStringOrDefault(JSONObject json, String key, String defaultVal) {
        String valueStr = JsonUtils.getStringOrDefault(json, key, null);
        return valueStr != null ? valueStr : defaultVal;
    }

    /* endregion */

    // Shorter names that callers use for the getters above.

    public static Boolean getBoolean(String key, JSONObject json) {
        // This alias falls back to FALSE, while getNumber, optDouble and optInteger keep the null
        // from the getters they call.
        return optBooleanOrDefault(key, json);
    }

    @Nullable
    public static Number getNumber(String key, JSONObject json) {
        return getNumberOrNull(key, json);
    }

    @Nullable
    public static Double optDouble(String key, JSONObject json) {
        return getDoubleOrNull(key, json);
    }

    @Nullable
    public static Integer optInteger(String key, JSONObject json) {
        return getIntOrNull(key, json);
    }

    @Nullable
    public static JSONObject optJsonObject(String key, JSONObject json) {
        return getObjectOrNull(key, json);
    }

    @Nullable
    public static JSONObject getObjectAt(@Nullable JSONArray arr, int index) {
        return getObjectAtOrNull(arr, index);
    }

    @Nullable
    public static JSONObject optObject(@Nullable JSONArray arr, int index) {
        return getObjectAtOrNull(arr, index);
    }

    @Nullable
    public static String optString(JSONObject json, String key, @Nullable String defaultVal) {
        return getStringOrDefault(json, key, defaultVal);
    }

    public static void put(JSONObject json, String key, Object value) {
        putSafely(json, key, value);
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean hasIndex(@Nullable JSONArray json, int index, boolean withNulls) {
        // Example: for [1, null], index 1 passes only with withNulls true, and index -1 or 2 never
        // passes.
        return json != null &&
                index >= 0 &&
                index < json.length() &&
                (withNulls || !json.isNull(index));
    }

    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "WeakerAccess"})
    public static boolean hasKey(@Nullable JSONObject json, String key, boolean withNulls) {
        return json != null &&
                json.has(key) &&
                (withNulls || !json.isNull(key));
    }

    @SuppressWarnings("WeakerAccess")
    public static void putSafely(JSONObject json, String key, Object value) {
        try {
            // A JSONException here is logged and swallowed, so callers cannot tell that the value
            // was not stored.
            json.put(key, value);
        }
        catch (JSONException ignore) {
            AppLog.error(TAG, "Failed to put value in JSON object.");
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static String toJsonString(@Nullable JSONObject obj) {
        if (obj == null) {
            return null;
        }
        // toString gives compact text with no indentation.
        return obj.toString();
    }
}
