/*
 * Whether the app is in the background, the foreground, or not yet known.
 */
package com.dorvano.core.utilities;

/**
 * Application background/foreground states.
 */
public enum AppState {

    UNKNOWN,
    BACKGROUND,
    FOREGROUND;

    AppState() { }
}
