// Stand-in for WebRTC's Android SDK (org.webrtc), whose native engine can't run here: see PeerConnection.
package org.webrtc;

/** Would process a source's frames before they are sent. */
public interface VideoProcessor {
}
