/*
 * Pairs a key with a reference returned by SharedReference.copyOf, starting at size zero and not
 * dirty; a null key or a null copy throws NullPointerException.
 */
package app.cache;

import refs.SharedReference;

public final class CacheEntry {
    public final Object key;
    public final SharedReference policy;
    public int size;
    public boolean dirty;

    public CacheEntry(Object key, SharedReference reference, int count) {
        key.getClass();
        this.key = key;
        SharedReference copy = SharedReference.copyOf(reference);
        copy.getClass();
        this.policy = copy;
        this.size = 0;
        this.dirty = false;
    }



}
