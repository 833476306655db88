/*
 * Stand-in for the Evvivo SDK tracker factory.
 */
package com.evvivo.tracker;

public class TrackerManager {
    public InstantTracker createInstantTracker(InstantTrackerListener listener, InstantTrackerConfiguration configuration) {
        return new InstantTracker(listener);
    }

    public void destroyInstantTracker(InstantTracker tracker) {
    }
}
