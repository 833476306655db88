package tracing;

/**
 * Marks the steps of the app's start, screens and calls. The marks are points in the code only:
 * no trace is recorded, so each call returns at once.
 */
public final class PerformanceTrace {

    private PerformanceTrace() {
    }

    public static void getInstance() {
    }

    public static void start() {
    }

    public static void begin() {
    }

    public static void end() {
    }

    public static void stop() {
    }

    public static void flush() {
    }

    public static void reset() {
    }

    public static void clear() {
    }

    public static void register() {
    }

    public static void unregister() {
    }

    public static void mark() {
    }

    public static void markLayoutPrepared() {
    }

    public static void markActivityActive() {
    }
}
