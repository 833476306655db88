/*
 * Stores key-value pairs in a LinkedHashMap and keeps totalSize equal to the sum of sizer.sizeOf
 * over the stored values. Every method is synchronized on the cache, so the map and the total
 * change together. put moves an existing key to the end, and each removal subtracts the size of
 * the removed value.
 */
package app.cache;

import app.dispatch.CallbackDispatcher;

import base.KeyPredicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import sizing.ValueSizer;

public final class SizedLruCache {
    /**
     * Uses insertion order, so a key moves to the end only through put's remove-then-insert.
     */
    public final LinkedHashMap map = new LinkedHashMap();
    public int totalSize = 0;
    public final ValueSizer sizer;

    public SizedLruCache(ValueSizer sizer) {
        this.sizer = sizer;
    }

    public final synchronized int getCount() {
        return this.map.size();
    }

    /**
     * Returns the entries whose key passes the filter, in map order, without removing them.
     */
    public final synchronized ArrayList filterEntries(CallbackDispatcher filter) {
        ArrayList entries = new ArrayList(this.map.entrySet().size());

        for (Map.Entry entry : (Set<Map.Entry>) this.map.entrySet()) {
            Object key = entry.getKey();
            if (filter.apply(key)) {
                entries.add(entry);
            }
        }

        return entries;
    }

    public final synchronized int getTotalSize() {
        return this.totalSize;
    }

    public final synchronized void put(Object key, Object value) {
        // Removing first lets the old value's size come off before the new one is added, and
        // places the key at the end; e.g. replacing a value of size 10 with one of size 4 changes
        // the total by -10 and then +4.
        Object old = this.map.remove(key);
        this.totalSize -= old == null ? 0 : this.sizer.sizeOf(old);
        this.map.put(key, value);
        this.totalSize += this.sizer.sizeOf(value);
    }

    public final synchronized Object remove(Object key) {
        Object old = this.map.remove(key);
        this.totalSize -= old == null ? 0 : this.sizer.sizeOf(old);
        return old;
    }

    /**
     * Returns the removed values in map order; an empty list means nothing matched.
     */
    public final synchronized ArrayList removeMatching(KeyPredicate predicate) {
        ArrayList removed = new ArrayList();
        Iterator iterator = this.map.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            Object key = entry.getKey();
            if (predicate.apply(key)) {
                removed.add(entry.getValue());
                Object value = entry.getValue();
                this.totalSize = this.totalSize - (value == null ? 0 : this.sizer.sizeOf(value));
                // Deleting through the iterator keeps the iteration valid, whereas map.remove here
                // would throw ConcurrentModificationException.
                iterator.remove();
            }
        }

        return removed;
    }
}
