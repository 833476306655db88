package com.dorvano.client;

/**
 * The build constants that the Android Gradle plugin generates; the Maven build has no such step,
 * so the one constant the code reads is written here. This is a release build: DEBUG is false.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
