package cache;

import android.util.LruCache;

import app.device.JsonUtils;

import com.dorvano.persistence.StorageManager;

import java.util.Map;

import org.json.JSONObject;

import storage.JsonStorage;

/**
 * Reads the values of StorageManager's persisted map. JSON values are stored as text; the last
 * parsed texts are kept (capacity entries), and callers always get their own copy.
 */
public class CacheStore implements JsonStorage {

    private final LruCache<String, JSONObject> parsed;

    public CacheStore(final int capacity) {
        this.parsed = new LruCache<>(capacity);
    }

    /**
     * Returns null when the key is missing or holds a value of another type.
     */
    public static Object getValue(final String key, final Class<?> type) {
        final Object value = ((Map<String, Object>) StorageManager.getStorageMap().a()).get(key);
        return type.isInstance(value) ? value : null;
    }

    @Override
    public boolean getBoolean(final String key, final boolean defaultValue) {
        final Boolean value = (Boolean) getValue(key, Boolean.class);
        return value != null ? value : defaultValue;
    }

    @Override
    public String getString(final String key) {
        return (String) getValue(key, String.class);
    }

    @Override
    public JSONObject getJson(final String key) {
        final String text = getString(key);
        if (text == null) {
            return null;
        }
        JSONObject json = parsed.get(text);
        if (json == null) {
            json = JsonUtils.parseObject(text);
            if (json == null) {
                return null;
            }
            parsed.put(text, json);
        }
        return JsonUtils.copyObject(json);
    }
}
