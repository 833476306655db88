package storage;

import cache.CacheStore;

import org.json.JSONObject;

/**
 * Read side of the persisted key/value storage, as PersistenceHelper reads it. CacheStore is the
 * implementation; the values live in StorageManager's map.
 */
public interface JsonStorage {

    boolean getBoolean(String key, boolean defaultValue);

    JSONObject getJson(String key);

    String getString(String key);

    static Object getValue(String key, Class<?> type) {
        return CacheStore.getValue(key, type);
    }
}
