package com.syvonia.jfkit.utilities;

/**
 * A value built on first use, once, by its builder. A synchronized instance may be read from
 * several threads and still builds once.
 */
public class Lazy<T> {
    public interface Builder<T> {
        T build();
    }

    private final boolean synchronizedAccess;
    private Builder<? extends T> builder;
    private boolean built;
    private T value;

    private Lazy(Builder<? extends T> builder, boolean synchronizedAccess) {
        this.builder = builder;
        this.synchronizedAccess = synchronizedAccess;
    }

    /**
     * A lazy value for use on one thread at a time.
     */
    public static <T> Lazy<T> b(Builder<? extends T> builder) {
        return new Lazy<>(builder, false);
    }

    /**
     * A lazy value that is safe to read from several threads.
     */
    public static <T> Lazy<T> c(Builder<? extends T> builder) {
        return new Lazy<>(builder, true);
    }

    public static <T> Lazy<T> newSynchronizedInstance(Builder<? extends T> builder) {
        return c(builder);
    }

    /**
     * The value, built by the first call.
     */
    public final T a() {
        if (this.synchronizedAccess) {
            synchronized (this) {
                return value();
            }
        }
        return value();
    }

    public final T get() {
        return a();
    }

    private T value() {
        if (!this.built) {
            this.value = this.builder.build();
            this.built = true;
            this.builder = null;
        }
        return this.value;
    }
}
