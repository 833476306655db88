/*
 * Supplies a new AnimatedImageShape on each get(), sized from the runtime's maximum heap and given
 * a five-minute expiry.
 */
package app.cache;

import base.ObjectSupplier;

import java.util.concurrent.TimeUnit;

public final class RuntimeMemoryCacheSupplier implements ObjectSupplier {
    public static final long EXPIRY_MILLIS;

    @Override
    public final Object get() {
        int maxMemory = (int)Math.min(Runtime.getRuntime().maxMemory(), (long)Integer.MAX_VALUE);
        int size;
        // A max heap under 16 MB gives 1 MB and one under 32 MB gives 2 MB, otherwise 4 MB; at 4
        // MB the fourth argument is 524288.
        if (maxMemory < 16777216) {
            size = 1048576;
        } else if (maxMemory < 33554432) {
            size = 2097152;
        } else {
            size = 4194304;
        }

        return new AnimatedImageShape(size, Integer.MAX_VALUE, size, size / 8, EXPIRY_MILLIS);
    }

    static {
        EXPIRY_MILLIS = TimeUnit.MINUTES.toMillis(5L);
    }
}
