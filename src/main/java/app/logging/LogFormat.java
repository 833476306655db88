package app.logging;

import app.callbacks.AppLog;

/**
 * Logs a failure line whose variable part sits between a prefix and a suffix, e.g.
 * "Failed to read file. [filePath = '" + path + "']".
 */
public final class LogFormat {

    private LogFormat() {
    }

    public static void logQuoted(String prefix, String value, String suffix, String tag) {
        AppLog.error(tag, prefix + value + suffix);
    }
}
