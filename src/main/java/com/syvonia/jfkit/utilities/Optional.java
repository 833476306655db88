package com.syvonia.jfkit.utilities;

/**
 * A value that exists only once something has asked for it: a() and get() build it on first use,
 * getIfCreated() reads it without building it.
 */
public class Optional<T> {
    public interface Builder<T> {
        T build();
    }

    private final Builder<? extends T> builder;
    private T value;

    private Optional(Builder<? extends T> builder) {
        this.builder = builder;
    }

    public static <T> Optional<T> b(Builder<? extends T> builder) {
        return new Optional<>(builder);
    }

    /**
     * The value if it has been built, else null.
     */
    public final synchronized T getIfCreated() {
        return this.value;
    }

    /**
     * The value, built now if needed, as get().
     */
    public final T a() {
        return get();
    }

    /**
     * The value, built now if needed.
     */
    public final synchronized T get() {
        if (this.value == null) {
            this.value = this.builder.build();
        }
        return this.value;
    }
}
