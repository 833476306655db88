// Stand-in for WebRTC's Android SDK (org.webrtc), whose native engine can't run here: see org.webrtc.PeerConnection.
package org.webrtc.audio;

/** The microphone and speaker of the calls. */
public interface AudioDeviceModule {

    void release();
}
