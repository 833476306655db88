package com.syvonia.jfkit.layout;

import android.content.Context;
import android.view.View;

/**
 * A view made on first request by its builder, with a fixed id; get() reads it without making it.
 */
public class OptionalView<T extends View> {
    public interface Builder<T extends View> {
        T e(Context context);
    }

    private final Builder<? extends T> builder;
    private final int viewId;
    private T view;

    public OptionalView(Builder<? extends T> builder, int viewId) {
        this.builder = builder;
        this.viewId = viewId;
    }

    /**
     * The view, made with the context if it does not exist yet.
     */
    public final T obtain(Context context) {
        if (this.view == null) {
            final T view = this.builder.e(context);
            if (view != null) {
                view.setId(this.viewId);
            }
            this.view = view;
        }
        return this.view;
    }

    /**
     * The view if it has been made, else null.
     */
    public final T get() {
        return this.view;
    }

    public final T b() {
        return get();
    }
}
