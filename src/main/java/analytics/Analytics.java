package analytics;

import androidx.fragment.app.Fragment;

import app.callbacks.AppLog;

/**
 * Records usage events of the screens. No analytics service is part of the build, so an event is
 * written to the app log.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void record(Fragment fragment) {
        AppLog.info("Analytics", "Event recorded. [screen = '" + fragment.getClass().getSimpleName() + "']");
    }
}
