/*
 * Callbacks for a tracking session: lifecycle events, per-frame pose results with quality scores,
 * and failure reasons.
 */
package com.dorvano.client.video;

public interface ARListener {
    void onTrackingInitalized(boolean variabilityCriteria);
    void onTracked(float[] quaternion, float[] position, float visualQuality, float poseQuality);
    void onTrackingFailed(String reason);
    void onTrackingStarted();
    void onTrackingStopped();
    void onTrackingDestroyed();
}
