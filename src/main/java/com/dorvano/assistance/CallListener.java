/*
 * Receives call-state events, each carrying the AssistanceStatus that changed and its new value.
 * Only onConnectionChanged and onStatusChanged lack an empty default, so an implementer must
 * supply those two and overrides the rest only as needed. ListenerNotification routes every
 * boolean event here; speech, volume and status events carry other value types.
 */
package com.dorvano.assistance;

import com.dorvano.assistance.speech.SpeechState;
import com.dorvano.data.TranslationSettings;

public interface CallListener {
    default void onHandRaisedChanged(AssistanceStatus source, boolean value) {
    }
    default void onMuteChanged(AssistanceStatus source, boolean value) {
    }
    default void onSpeakingChanged(AssistanceStatus source, boolean value) {
    }
    default void onSpeechResult(final AssistanceStatus source, final SpeechState oldState, final SpeechState newState) {
    }
    default void onScreenShareChanged(AssistanceStatus source, boolean value) {
    }
    default void onVolumeChanged(AssistanceStatus source, float value) {
    }
    default void onAudioStateChanged(AssistanceStatus source, boolean value){
    }
    default void onVideoStateChanged(AssistanceStatus source, boolean value){
    }
    void onConnectionChanged(AssistanceStatus status, boolean value);

    void onStatusChanged(AssistanceStatus status, TranslationSettings value);
    default void onRecordingChanged(AssistanceStatus source, boolean value) {
    }
}
