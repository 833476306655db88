/*
 * Supplies a new AnimatedImageShape on each get(), sized from the ActivityManager memory class and
 * given a five-minute expiry.
 */
package app.cache;

import android.app.ActivityManager;

import base.ObjectSupplier;

import java.util.concurrent.TimeUnit;

public final class MemoryClassCacheSupplier implements ObjectSupplier {
    public static final long EXPIRY_MILLIS;
    public final ActivityManager activityManager;

    public MemoryClassCacheSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public final Object get() {
        // Cache size follows the app's memory class: 4 MB, 6 MB or a quarter of it.
        int size = Math.min(this.activityManager.getMemoryClass() * 1024 * 1024, Integer.MAX_VALUE);
        // A memory class of 256 gives 268435456 bytes, at least 64 MB, so the size becomes
        // 67108864; a class of 48 gives 50331648, which falls between 32 and 64 MB, so the size is
        // 6 MB.
        if (size < 33554432) {
            size = 4194304;
        } else if (size < 67108864) {
            size = 6291456;
        } else {
            size /= 4;
        }

        return new AnimatedImageShape(size, 256, Integer.MAX_VALUE, Integer.MAX_VALUE, EXPIRY_MILLIS);
    }

    static {
        EXPIRY_MILLIS = TimeUnit.MINUTES.toMillis(5L);
    }
}
