// Stand-in for WebRTC's Android SDK (org.webrtc), whose native engine can't run here: see PeerConnection.
package org.webrtc;

/** The microphone's source; nothing is recorded. */
public class AudioSource {

    AudioSource() {
    }

    public void dispose() {
    }
}
