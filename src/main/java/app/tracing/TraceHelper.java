/*
 * Static wrappers over android.os.Trace that put the numeric value first; async begin and end
 * calls must use the same hash and session id to pair up.
 */
package app.tracing;

import android.os.Trace;

public abstract class TraceHelper {
    /* Generic methods */
    public static boolean isTracing() {
        return Trace.isEnabled();
    }

    /* Custom Tracing events */
    public static void setTraceCounter(final int value, final String counterName) {
        Trace.setCounter(counterName, value);
    }

    public static void beginAsyncTrace(final int hash, final String sessionId) {
        Trace.beginAsyncSection(sessionId, hash);
    }

    public static void endAsyncTrace(final int hash, final String sessionId) {
        Trace.endAsyncSection(sessionId, hash);
    }
}
