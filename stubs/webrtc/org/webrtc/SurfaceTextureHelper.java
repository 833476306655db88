// Stand-in for WebRTC's Android SDK (org.webrtc), whose native engine can't run here: see PeerConnection.
package org.webrtc;

/** Would give a capturer a GL texture to draw its frames into; the app's capturer takes none. */
public class SurfaceTextureHelper {

    private SurfaceTextureHelper() {
    }
}
