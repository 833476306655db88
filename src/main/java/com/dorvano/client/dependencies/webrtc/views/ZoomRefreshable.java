/*
 * Something that can be told to recompute its zoom state.
 */
package com.dorvano.client.dependencies.webrtc.views;

public interface ZoomRefreshable {

    void refreshZoom();
}
