// Stand-in for WebRTC's Android SDK (org.webrtc), whose native engine can't run here: see PeerConnection.
package org.webrtc;

/** Takes the frames a capturer delivers. */
public interface CapturerObserver {

    void onFrameCaptured(VideoFrame frame);
}
