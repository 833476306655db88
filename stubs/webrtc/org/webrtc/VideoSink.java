// Stand-in for WebRTC's Android SDK (org.webrtc), whose native engine can't run here: see PeerConnection.
package org.webrtc;

/** Where a track's frames would be shown; the stand-in renders none. */
public interface VideoSink {
}
