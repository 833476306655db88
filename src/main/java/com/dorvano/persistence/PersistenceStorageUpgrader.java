/*
 * Static helpers that rename keys in a dictionary and read integers from it, falling back to 0.
 */
package com.dorvano.persistence;

import com.syvonia.jfkit.utilities.Utilities;

import java.util.HashMap;

public abstract class PersistenceStorageUpgrader
{
    private static final String TAG = "PersistenceStorageUpgrader";

    public static void renameKeys(HashMap<String, Object> oldDict, HashMap<String, String> map) {
        for (String key : map.keySet()) {
            String newKey = map.get(key);
            // The old key is removed even when no new name is given, so {a=1} renamed with {a=b}
            // becomes {b=1}.
            Object value = oldDict.remove(key);
            if ((newKey == null) || (value == null)) continue;

            oldDict.put(newKey, value);
        }
    }

    public static int getIntOrDefault(String key, HashMap<String, Object> dictionary) {
        Integer value = (Integer) Utilities.b(Integer.class, dictionary.get(key));
        if (value == null) value = 0;
        return value;
    }
}
