/*
 * Empty interface used as the configuration argument of InputBackend.createTracker.
 */
package com.dorvano.video;

public interface TrackerConfig {
}
