package com.dorvano.assistance.speech;

import com.dorvano.assistance.VideoFrameListener;

/**
 * Optional callback taking a speech controller and a chunk listener.
 */
public interface SpeechListener {
    /**
     * Does nothing by default.
     *
     * @param controller The {@link SpeechController speech controller}.
     * @param event The {@link VideoFrameListener listener}.
     */
    default void onSpeechEvent(SpeechController controller, VideoFrameListener event) {
    }
}
