package app.callbacks;

/**
 * Marks the object handed to AppLog.setSink; while one is set, log lines also go to Crashlytics.
 */
public interface LogSink {
}
