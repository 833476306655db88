/*
 * Marker interface with no members, stored as the router's callback.
 */
package com.dorvano.client.dependencies.webrtc.audio;

public interface AudioRouterCallback {
}
