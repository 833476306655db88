/*
 * Marker type, with no members of its own, that the expert HUD checks before casting its
 * callbacks.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

public interface ExpertAssistanceHost extends FragmentCallbacks {
}
