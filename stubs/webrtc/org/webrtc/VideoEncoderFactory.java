// Stand-in for WebRTC's Android SDK (org.webrtc), whose native engine can't run here: see PeerConnection.
package org.webrtc;

/** Would make the video encoders; the stand-in codes no video. */
public interface VideoEncoderFactory {
}
