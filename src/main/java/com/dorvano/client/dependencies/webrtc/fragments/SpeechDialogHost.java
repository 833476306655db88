package com.dorvano.client.dependencies.webrtc.fragments;

/**
 * Implementers must be WebRtcActivity instances, because SpeechDialogFragment casts its host to
 * that class.
 */
public interface SpeechDialogHost {
    // Marker for the object that receives the results of a SpeechDialogFragment.
}
