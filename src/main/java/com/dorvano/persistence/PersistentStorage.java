package com.dorvano.persistence;

import cache.CacheStore;
import app.device.JsonUtils;

import java.util.Map;

import org.json.JSONObject;

public final class PersistentStorage extends CacheStore implements Storage {

    /**
     * Writes go to StorageManager's shared map, not to this cache; a null value removes the key.
     * Nothing here sets the dirty flag.
     */
    public static void putValue(final Object value, final String key) {
        final Map<String, Object> storageMap = (Map<String, Object>) StorageManager.getStorageMap().a();
        if (value == null) {
            storageMap.remove(key);
        }
        else {
            storageMap.put(key, value);
        }
    }


    public PersistentStorage(final int cap) {
        super(cap);
    }

    public final void putBoolean(final String key, final boolean value) {
        putValue(value, key);
    }

    /**
     * Stored as a string because writeToPrefs keeps only booleans, numbers and strings.
     */
    public final void putJson(final String key, final JSONObject json) {
        final String jsonString = JsonUtils.toJsonString(json);
        putValue(jsonString, key);
    }

}
