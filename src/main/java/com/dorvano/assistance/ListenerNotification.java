/*
 * Packs one boolean call event into an immutable object that implements
 * Observers.NotificationBlock for CallListener observers. It holds an integer event id, the
 * AssistanceStatus source and the new value. When handed an observer, it switches on the id and
 * calls the CallListener method that matches, passing source and value. Speech results, volume and
 * status changes carry other value types and have no id here.
 */
package com.dorvano.assistance;

import com.syvonia.jfkit.utilities.Observers;

@SuppressWarnings("WeakerAccess")
public final class ListenerNotification implements Observers.NotificationBlock {
    // ==============================================================================================
    // Constants
    // ==============================================================================================
    private static final int HAND_RAISED_ESID = 5;
    /**
     * Event ids 0 through 7, each selecting exactly one CallListener method in the switch below;
     * the constants are private, so callers pass the raw int.
     */
    private static final int SPEAKING_ESID = 2;
    private static final int AUDIO_STATE_ESID = 0;
    private static final int CONNECTION_CHANGED_ESID = 1;
    private static final int MUTE_ESID = 3;
    private static final int RECORDING_ESID = 4;
    private static final int SCREEN_SHARE_ESID = 6;
    private static final int VIDEO_STATE_ESID = 7;
    // ==============================================================================================
    // Members
    // ==============================================================================================
    public final int eventType;
    public final AssistanceStatus source;
    public final boolean value;
    // ==============================================================================================
    // Construction
    // ==============================================================================================
    public ListenerNotification(final AssistanceStatus status, final boolean value, int eventState) {
        // The id is stored unchecked; a value outside 0 to 7 is not rejected but ends up in the
        // default branch.
        this.eventType = eventState;
        this.source = status;
        this.value = value;
    }
    // ==============================================================================================
    // Observers.NotificationBlock
    // ==============================================================================================
    @Override
    public final void a_4(final Object observer) {
        // The cast means an observer that is not a CallListener throws ClassCastException here.
        final CallListener notifiable = (CallListener) observer;
        switch (eventType) {
            case AUDIO_STATE_ESID:
                notifiable.onAudioStateChanged(source, value);
                break;

            case MUTE_ESID:
                notifiable.onMuteChanged(source, value);
                break;

            // Video state shares its branch with default, so an unknown id such as 9 or -1 is
            // reported as a video state change.
            case VIDEO_STATE_ESID:
            default:
                notifiable.onVideoStateChanged(source, value);
                break;

            case SPEAKING_ESID:
                notifiable.onSpeakingChanged(source, value);
                break;

            case RECORDING_ESID:
                notifiable.onRecordingChanged(source, value);
                break;

            case CONNECTION_CHANGED_ESID:
                notifiable.onConnectionChanged(source, value);
                break;

            case HAND_RAISED_ESID:
                notifiable.onHandRaisedChanged(source,value);
                break;
            case SCREEN_SHARE_ESID:
                notifiable.onScreenShareChanged(source, value);
                break;
        }
    }
}
