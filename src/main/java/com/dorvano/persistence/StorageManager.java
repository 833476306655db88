/*
 * Static holder for app-wide settings kept between launches. Reads go to a CacheStore or a lazily
 * built storage map under the class lock. A StorageCondition that matches the in-memory storage
 * marks the state dirty. setDirty(true) posts a PersistenceSaveTask to the main thread, which
 * calls saveIfDirty. That call clears the flag and rewrites SharedPreferences from the storage
 * map. If the write fails, it sets the flag again, which posts another save.
 */
package com.dorvano.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import cache.CacheStore;
import app.device.JsonUtils;
import app.device.MainThreadHandlers;
import app.callbacks.AppLog;

import com.dorvano.data.Customer2;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.utilities.Lazy;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class StorageManager {
    // The persistence storage wrapper; used to manage application data across launches.

    private final static String storageTag = "PersistenceStorage",
            prefsName = "PersistenceManager";
    final static int storageVersion = 7;

    private static final CacheStore store = new CacheStore(5);// general-purpose storage wrapper
    /**
     * The Storage instance that every StorageCondition is tested against.
     */
    private static final PersistentStorage memoryStorage = new PersistentStorage(5);
    private static final Lazy<Map<String, Object>> storageMap = Lazy.c(new PersistenceFactory(0));
    /**
     * Changed only through setDirty under the class lock; a save is posted only on a false-to-true
     * change, so repeated marks while dirty queue nothing extra.
     */
    private static boolean dirty;

    /**
     * Tests the condition against memoryStorage while holding the class lock and returns the
     * result. A true result marks storage dirty and so triggers a save.
     */
    public static synchronized boolean checkCondition(final StorageCondition condition) {
        final boolean met = condition.matches(memoryStorage);
        if (met) {
            setDirty(true);
        }
        return met;
    }

    // The callers name the same guarded change in several ways; each runs checkCondition.
    public static boolean apply(final StorageCondition condition) { return checkCondition(condition); }
    public static boolean applyMode(final StorageCondition condition) { return checkCondition(condition); }
    public static boolean dispatchMode(final StorageCondition condition) { return checkCondition(condition); }
    public static boolean edit(final StorageCondition condition) { return checkCondition(condition); }
    public static boolean enqueue(final StorageCondition condition) { return checkCondition(condition); }
    public static boolean execute(final StorageCondition condition) { return checkCondition(condition); }
    public static boolean perform(final StorageCondition condition) { return checkCondition(condition); }
    public static boolean update(final StorageCondition condition) { return checkCondition(condition); }

    /**
     * The parameter is ignored. Returns null when no "default_customer" code is stored. Otherwise
     * it looks that code up inside the "customers" JSON and parses the entry with
     * Customer2.fromJson.
     */
    public static synchronized Object getDefaultCustomer(final PersistenceFactory unused) {
        final CacheStore store = StorageManager.store;
        final String code = store.getString("default_customer");
        if (code == null) {
            return null;
        }
        return Customer2.fromJson(JsonUtils.getObjectOrNull(code, store.getJson("customers")));
    }

    public static JSONArray getLastSessionCodes() {
        synchronized (StorageManager.class) {
            return JsonUtils.parseArray(store.getString("expert.last_session_codes"));
        }
    }

    /**
     * Uses the static CacheStore.getValue rather than the store field; a missing value yields
     * defaultValue, so an absent key with default true returns true.
     */
    public static boolean getBoolean(final String key, final boolean defaultValue) {
        final boolean resolvedValue;
        synchronized (StorageManager.class) {
            final Boolean storedValue = (Boolean) CacheStore.getValue(key, Boolean.class);
            resolvedValue = storedValue != null ? storedValue : defaultValue;
        }
        return resolvedValue;
    }

    public static JSONArray getSessionCodes() {
        return getLastSessionCodes();
    }

    /**
     * Same result as getOfflineWorkflowCount.
     */
    public static int countPendingItems() {
        return getOfflineWorkflowCount();
    }

    public static JSONObject getValue(final String key) {
        return getJson(key);
    }

    /**
     * Reads "workflows_offline_count" the same way getBoolean reads its key, and returns 0 when
     * nothing is stored.
     */
    public static int getOfflineWorkflowCount() {
        final int defaultValue = 0;
        final int resolvedValue;
        synchronized (StorageManager.class) {
            final Integer storedValue = (Integer) CacheStore.getValue("workflows_offline_count", Integer.class);
            resolvedValue = storedValue != null ? storedValue : defaultValue;
        }
        return resolvedValue;
    }

    /**
     * Checks the lazily built storage map, not the CacheStore, and builds the map on first use.
     */
    public static boolean containsKey2(final String value) {
        final boolean resolvedValue;
        synchronized (StorageManager.class) {
            resolvedValue = storageMap.a().containsKey(value);
        }
        return resolvedValue;
    }

    public static JSONObject getJson(final String key) {
        synchronized (StorageManager.class) {
            return store.getJson(key);
        }
    }

    public static String getString(final String key) {
        synchronized (StorageManager.class) {
            return store.getString(key);
        }
    }

    /**
     * Returns the Lazy holder itself without taking the class lock that the other accessors use.
     */
    public static Lazy getStorageMap() {
        return storageMap;
    }

    /**
     * The flag is cleared before writing so that a failed write can set it again. That
     * false-to-true change makes setDirty post a fresh PersistenceSaveTask, so a failure such as a
     * missing editor is retried on a later main-thread pass.
     */
    public static void saveIfDirty() {// sync
        synchronized (StorageManager.class) {
            if (dirty) {
                setDirty(false);
                if (!writeToPrefs(storageMap.a())) {// get or create storage map
                    setDirty(true);
                }
            }
        }
    }

    /**
     * Writes only Boolean, Float, Integer, Long and String values; for example, a Double or a null
     * value is logged and skipped. It returns true even when fields were skipped, and false only
     * when no editor is available. It does not synchronize itself; saveIfDirty calls it while
     * holding the class lock.
     */
    public static boolean writeToPrefs(final Map<String, Object> data) {
        AppLog.info(storageTag, "Saving storage.");
        final Context context = BaseApplication.getAppContext();
        final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            AppLog.warning(storageTag, "Failed to save storage: missing editor.");
            return false;
        }

        // Clearing first makes the preferences file mirror the map, so keys that are no longer in
        // the map are removed.
        editor.clear();
        for (final String key : data.keySet()) {// write values
            final Object value = data.get(key);
            if (value == null) {
                AppLog.warning(storageTag, String.format(Locale.US, "Skipping storage field while saving: missing value. [key = '%s']", key));
                continue;
            }
            if (value instanceof Boolean) {
                editor.putBoolean(key, (boolean) value);
                continue;
            }
            if (value instanceof Float) {
                editor.putFloat(key, (float) value);
                continue;
            }
            if (value instanceof Integer) {
                editor.putInt(key, (int) value);
                continue;
            }
            if (value instanceof Long) {
                editor.putLong(key, (long) value);
                continue;
            }
            if (value instanceof String) {
                editor.putString(key,(String) value);
                continue;
            }
            AppLog.warning(storageTag, String.format(Locale.US, "Skipping storage field while saving: unsupported value type. [key = '%s'; type = '%s']", key, value.getClass().getName()));
        }
        // SharedPreferences.apply updates memory immediately and writes to disk in the background
        // without reporting the outcome, so the true returned below does not confirm the disk
        // write.
        editor.apply();// apply

        AppLog.info(storageTag, "Storage saved.");
        return true;
    }

    /**
     * Only a real change is recorded, and only becoming dirty posts a save task; setting false
     * never cancels a task that was already posted.
     */
    public static synchronized void setDirty(final boolean value) {
        if (dirty != value){
            dirty = value;
            if (value) {
                MainThreadHandlers.post(new PersistenceSaveTask());
            }
        }
    }

}
