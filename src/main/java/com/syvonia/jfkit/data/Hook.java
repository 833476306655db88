package com.syvonia.jfkit.data;

/**
 * A mutable holder, so a value made in one block can be read in another. Reads and writes are
 * synchronized because the blocks may run on different threads.
 */
public class Hook<T> {
    private T value;

    public Hook() {
    }

    public Hook(T value) {
        this.value = value;
    }

    public final synchronized T a() {
        return this.value;
    }

    public final synchronized void b(T value) {
        this.value = value;
    }

    public final T get() {
        return a();
    }

    public final void set(T value) {
        b(value);
    }
}
