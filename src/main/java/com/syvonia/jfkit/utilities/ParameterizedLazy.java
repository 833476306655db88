package com.syvonia.jfkit.utilities;

/**
 * A value built on first use, once, from the parameter of that first use (usually its owner).
 */
public class ParameterizedLazy<T, P> {
    public interface Builder<T, P> {
        T j(P parameter);
    }

    private final boolean synchronizedAccess;
    private Builder<? extends T, ? super P> builder;
    private boolean built;
    private T value;

    private ParameterizedLazy(Builder<? extends T, ? super P> builder, boolean synchronizedAccess) {
        this.builder = builder;
        this.synchronizedAccess = synchronizedAccess;
    }

    public static <T, P> ParameterizedLazy<T, P> b(Builder<? extends T, ? super P> builder) {
        return new ParameterizedLazy<>(builder, false);
    }

    public static <T, P> ParameterizedLazy<T, P> newInstance(Builder<? extends T, ? super P> builder) {
        return b(builder);
    }

    /**
     * A lazy value that is safe to read from several threads.
     */
    public static <T, P> ParameterizedLazy<T, P> c(Builder<? extends T, ? super P> builder) {
        return new ParameterizedLazy<>(builder, true);
    }

    /**
     * The value, built by the first call from its parameter; later parameters are ignored.
     */
    public final T a(P parameter) {
        if (this.synchronizedAccess) {
            synchronized (this) {
                return value(parameter);
            }
        }
        return value(parameter);
    }

    public final T get(P parameter) {
        return a(parameter);
    }

    private T value(P parameter) {
        if (!this.built) {
            this.value = this.builder.j(parameter);
            this.built = true;
            this.builder = null;
        }
        return this.value;
    }
}
