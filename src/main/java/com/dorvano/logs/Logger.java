package com.dorvano.logs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callbacks.AppLog;

/**
 * Log calls of the persistence and screen classes; every line goes through AppLog. The tag is a
 * string, or any object AppLog can name (a LogTagged, a LogTagSupplier or a plain object).
 */
public final class Logger {

    private Logger() {}

    @NonNull
    public static String tagForClass(@NonNull Class<?> cls) {
        return cls.getSimpleName();
    }

    @NonNull
    public static String tagForObject(@NonNull Object object) {
        return AppLog.tagOf(object);
    }

    public static void logCritical(@NonNull Object tag, @Nullable String message) {
        AppLog.critical(tagOf(tag), message);
    }

    public static void logDebug(@NonNull Object tag, @Nullable String message) {
        AppLog.debug(tagOf(tag), message);
    }

    public static void logInfo(@NonNull Object tag, @Nullable String message) {
        AppLog.info(tagOf(tag), message);
    }

    public static void logWarning(@NonNull Object tag, @Nullable String message) {
        AppLog.warning(tagOf(tag), message);
    }

    public static void logError(@NonNull Object tag, @Nullable String message) {
        AppLog.error(tagOf(tag), message);
    }

    /**
     * The throwable is appended to the message, since AppLog writes text lines only.
     */
    public static void logError(@NonNull Object tag, @Nullable String message, @Nullable Throwable error) {
        AppLog.error(tagOf(tag), error == null ? message : message + " [error = '" + error + "']");
    }

    private static String tagOf(Object tag) {
        return tag instanceof String ? (String) tag : AppLog.tagOf(tag);
    }
}
