package com.dorvano.core.utilities;

/**
 * Listener API for application background/foreground state changes
 */
public interface AppStateListener {

    void onStateChanged();

    /**
     * Optional; only listeners interested in background transitions override it.
     */
    default void onBackground() { }
}
