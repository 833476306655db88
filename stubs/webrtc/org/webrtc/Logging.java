// Stand-in for WebRTC's Android SDK (org.webrtc), whose native engine can't run here: see PeerConnection.
package org.webrtc;

import android.util.Log;

/** The engine's log, written to Android's log from the severity given on. */
public class Logging {

    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    private static volatile Severity severity = Severity.LS_NONE;

    public static void enableLogToDebugOutput(Severity severity) {
        Logging.severity = severity;
    }

    static void info(String tag, String message) {
        if (severity.compareTo(Severity.LS_INFO) <= 0) {
            Log.i(tag, message);
        }
    }
}
