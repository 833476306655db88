// Stand-in for WebRTC's Android SDK (org.webrtc), whose native engine can't run here: see PeerConnection.
package org.webrtc;

/** A capturer's source: frames handed to its observer go nowhere, as nothing is encoded or sent. */
public class VideoSource {

    private final CapturerObserver capturerObserver = frame -> { };
    private VideoProcessor videoProcessor;

    VideoSource() {
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public void setVideoProcessor(VideoProcessor processor) {
        videoProcessor = processor;
    }

    public void dispose() {
        videoProcessor = null;
    }
}
