/*
 * Holds the app's persisted key-value settings in one in-memory map, loaded lazily from a private
 * SharedPreferences file and brought to the current layout by PersistenceCacheUpgrader on first
 * access. Edits go through editPersistence and reads through readPersistence, both locked on the
 * class. An edit that reports a change raises a saving-needed flag, which posts a save onto the
 * main handler. Each save rewrites the whole preferences file from the map, so once loaded the map
 * is what gets persisted.
 */
package com.dorvano.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvano.logs.Logger;
import com.dorvano.roots.AppRoot;
import com.dorvano.utilities.Handlers;
import com.syvonia.jfkit.utilities.Lazy;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class PersistenceCache {

    /**
     * Written into a fresh cache and compared with the stored version by the upgrader; equal
     * values mean no upgrade runs.
     */
    public static final int CACHE_VERSION = 5;

    private static final String SHARED_PREFERENCES_NAME = "PersistenceManager";
    /**
     * Read-only view over the same map RW_CACHE holds, so readers see every edit but cannot modify
     * through it; first access forces the load.
     */
    private static final Lazy<Map<String,Object>> RO_CACHE = Lazy.newSynchronizedInstance(() -> Collections.unmodifiableMap(getRWCache()));
    private static final Lazy<Map<String,Object>> RW_CACHE = Lazy.newSynchronizedInstance(() -> {
        final Map<String,Object> cache = new HashMap<>();
        // A fresh or upgraded cache is written back at once, and a later save is scheduled only if
        // that write fails; an unchanged cache skips both.
        if(load(cache) && !save(cache)) {
            setSavingNeeded(true);
        }
        return cache;
    });

    private static boolean _savingNeeded;

    private static Map<String,Object> getROCache() {
        return RO_CACHE.get();
    }

    private static Map<String,Object> getRWCache() {
        return RW_CACHE.get();
    }

    private static synchronized boolean isSavingNeeded() {
        return _savingNeeded;
    }

    private static synchronized void setSavingNeeded(final boolean savingNeeded) {
        // Returning early on an unchanged flag means a burst of edits posts one save rather than
        // one per edit; the flag stays true until save clears it.
        if(_savingNeeded == savingNeeded) {
            return;
        }
        _savingNeeded = savingNeeded;
        if(savingNeeded) {
            Handlers.postOnMainHandler(PersistenceCache::saveIfNeeded);
        }
    }

    private static boolean load(final Map<String,Object> cache) {
        final String LOG_TAG = Logger.tagForClass(PersistenceCache.class);
        Logger.logInfo(LOG_TAG, "Loading cache.");
        cache.clear();
        final Map<String,Object> entries = new HashMap<>(getSharedPreferences().getAll());
        final boolean upgraded;
        // An empty preferences file yields a cache of just version 5 and returns true, so the new
        // cache is saved immediately.
        if(entries.isEmpty()) {
            Logger.logInfo(LOG_TAG, "Initializing cache.");
            cache.put("version", CACHE_VERSION);
            upgraded = true;
        }
        else {
            upgraded = PersistenceCacheUpgrader.upgrade(entries);
            cache.putAll(entries);
        }
        Logger.logInfo(LOG_TAG, "Cache loaded.");
        return upgraded;
    }

    /**
     * The block must return true when it changed something; returning false after a real change
     * leaves it unsaved until another edit triggers a save.
     */
    public static synchronized void editPersistence(final EditingBlock block) {
        if(block.edit(getRWCache())) {
            setSavingNeeded(true);
        }
    }

    public static synchronized <T> T readPersistence(final ReadingBlock<T> block) {
        return block.read(getROCache());
    }

    public static boolean readPersistenceBoolean(final String key) {
        return readPersistenceBoolean(key, false);
    }

    public static boolean readPersistenceBoolean(final String key, final boolean defaultValue) {
        return Utilities.replaceIfNull(readPersistenceValue(key, Boolean.class), defaultValue);
    }

    public static String readPersistenceString(final String key) {
        return readPersistenceValue(key, String.class);
    }

    public static <T> T readPersistenceValue(final String key, final Class<T> cls) {
        return readPersistence(entries -> Utilities.filterByType(entries.get(key), cls));
    }

    /**
     * A null value removes the key instead of storing null, which save would skip anyway; returns
     * the previous value and is meant for the map an EditingBlock receives.
     */
    public static Object setPersistenceValue(final Map<String,Object> cache, final String key, final Object value) {
        if(value == null) {
            return cache.remove(key);
        }
        else {
            return cache.put(key, value);
        }
    }

    private static void save() {
        // Runs under the class lock, so no edit lands mid-write; the flag is cleared first so a
        // failed write re-raises it and posts another attempt.
        readPersistence(entries -> {
            setSavingNeeded(false);
            if(!save(entries)) {
                setSavingNeeded(true);
            }
            return null;
        });
    }

    private static boolean save(final Map<String,Object> cache) {
        final String LOG_TAG = Logger.tagForClass(PersistenceCache.class);
        Logger.logInfo(LOG_TAG, "Saving cache.");
        final SharedPreferences.Editor editor = getSharedPreferences().edit();
        if(editor == null) {
            Logger.logWarning(LOG_TAG, "Failed to save cache: missing editor.");
            return false;
        }
        // Clearing first makes the file mirror the map exactly, dropping keys that were removed
        // from the cache.
        editor.clear();
        // Only Boolean, Float, Integer, Long and String values are written; any other type is
        // logged and left out of the file.
        for(final String key: cache.keySet()) {
            final Object value = cache.get(key);
            if(value == null) {
                Logger.logWarning(LOG_TAG, String.format(Locale.US, "Skipping cache field while saving: missing value. [key = '%s']", key));
            }
            else if(value instanceof Boolean) {
                editor.putBoolean(key, (Boolean)value);
            }
            else if(value instanceof Float) {
                editor.putFloat(key, (Float)value);
            }
            else if(value instanceof Integer) {
                editor.putInt(key, (Integer)value);
            }
            else if(value instanceof Long) {
                editor.putLong(key, (Long)value);
            }
            else if(value instanceof String) {
                editor.putString(key, (String)value);
            }
            else {
                Logger.logWarning(LOG_TAG, String.format(Locale.US, "Skipping cache field while saving: unsupported value type. [key = '%s'; type = '%s']", key, value.getClass().getName()));
            }
        }
        // apply writes to disk asynchronously, so returning true means the editor took the values,
        // not that the disk write finished.
        editor.apply();
        Logger.logInfo(LOG_TAG, "Cache saved.");
        return true;
    }

    private static synchronized void saveIfNeeded() {
        if(isSavingNeeded()) {
            save();
        }
    }

    private static SharedPreferences getSharedPreferences() {
        return AppRoot.getSharedContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    //------------------------------------------------------------------------------------------------------------------
    // Types
    //------------------------------------------------------------------------------------------------------------------

    public interface EditingBlock {
        boolean edit(Map<String,Object> cache);
    }

    public interface ReadingBlock<T> {
        T read(Map<String,Object> cache);
    }

}
