/*
 * Tracks one WebRTC meeting through a small state machine and reports changes to a listener held
 * through a WeakReference. startMeeting acts as a toggle: from NONE or STOPPED it connects and
 * moves to STARTING, and from STARTED it moves to TRANSITION_ON_OFF and asks MeetingController to
 * stop. Request callbacks then call onStarted, onStopped or onError, and a later onTransitionDone
 * settles each transition into STARTED or STOPPED. connectMeeting registers the handler with
 * MeetingController before sending, so the stop and failure callbacks built there can find it.
 */
package com.dorvano.assistance;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.auth.NetworkManager;
import app.auth.ExpertNetworkManager;
import app.callback2.CallbackTask;

public final class MeetingHandler extends BaseLoggable {

    public static final int QUALITY_LOW = 0;
    public static final int QUALITY_MEDIUM = 1;
    public static final int QUALITY_HIGH = 2;

    /**
     * Starts at MEETING_NONE and is written only through setState, which is synchronized.
     */
    protected MeetingState state = MeetingState.MEETING_NONE;

    WeakReference<MeetingCallbacks> listener;

    private String sessionName;
    /**
     * Counts toward isReady only together with the STOPPED state.
     */
    private boolean meetingReady;
    /**
     * pendingRestart and pendingRefresh are set by the mark methods and cleared by the consume
     * methods, so each mark is reported once.
     */
    boolean pendingRestart;
    boolean pendingStop;
    boolean pendingRefresh;

    public MeetingHandler(WebRtcActivity activity) {
        listener = Utilities.r(activity);
    }

    public final void onError(Throwable error) {
        LogTagSupplier logTag = this.getLogTag();
        AppLog.errorTagged(logTag, "Meeting error.");
        // Only a start in progress falls back to STOPPED. In any other state the state is left
        // unchanged and the case is only logged, but the listener is still told.
        if (this.state == MeetingState.MEETING_STARTING) {
            this.setState(MeetingState.MEETING_STOPPED);
        } else {
            AppLog.errorTagged(logTag, "Shouldn\'t be here");
        }

        MeetingCallbacks callbacks = this.getListener();
        if (callbacks != null) {
            callbacks.onError(error);
        }

    }

    public final void onStarted(String sessionName) {
        // Moves to TRANSITION_OFF_ON rather than STARTED; onTransitionDone completes the move.
        this.setState(MeetingState.MEETING_TRANSITION_OFF_ON);
        synchronized(this) {
            this.sessionName = sessionName;
        }

        MeetingCallbacks callbacks = this.getListener();
        if (callbacks != null) {
            callbacks.onMessage(this.sessionName);
        }

    }

    public final void onStopped() {
        // The state may already be TRANSITION_ON_OFF when startMeeting began the stop; setState
        // then leaves it as it is.
        this.setState(MeetingState.MEETING_TRANSITION_ON_OFF);
        synchronized(this) {
            this.sessionName = null;
        }

        AppLog.infoTagged(this, "WEBRTC: Meeting stopped.");
        MeetingCallbacks callbacks = this.getListener();
        if (callbacks != null) {
            callbacks.onCleared();
        }

    }

    public final void onTransitionDone() {
        // After onStarted the state is TRANSITION_OFF_ON, so this sets STARTED. In any state other
        // than the two transition states it changes nothing and logs an error.
        switch(this.state) {
            case MEETING_TRANSITION_ON_OFF:
                this.setState(MeetingState.MEETING_STOPPED);
                break;
            case MEETING_TRANSITION_OFF_ON:
                this.setState(MeetingState.MEETING_STARTED);
                break;
            default:
                AppLog.errorTagged(this, "WEBRTC: Invalid meeting state transition");
                break;
        }

    }

    public final void markPendingRestart() {
        this.pendingRestart = true;
    }

    public final void markPendingRefresh() {
        this.pendingRefresh = true;
    }

    public final void setReady(boolean ready) {
        this.meetingReady = ready;
    }

    public final void connectMeeting(int bitrate) {
        // The outer completion is built first so that MeetingStartCallback can finish it after it
        // has updated this handler.
        Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(new MeetingStateBlock(this, 1), new MeetingStateFailureBlock(this, 1));
        // Registers before the request is sent so that MeetingController.stopCurrent and
        // failCurrent reach this handler.
        MeetingController.setCurrent(this);
        NetworkManager provider = ExpertCoreManager.getInstance().getClient();
        // MeetingStartCallback serves as both the success and the failure block: success passes
        // the session name to onStarted, and failure goes to onError.
        Blocks.Completion startCompletion = new Blocks.Completion<>(new MeetingStartCallback(this, completion), new MeetingStartCallback(this, completion));
        ((ExpertNetworkManager) provider).getExecutor().b(new CallbackTask(bitrate, startCompletion, 9), new SpeechResponseBlock(1, startCompletion));
    }

    public final boolean startMeeting(int bitrate) {
        LogTagSupplier logTag = this.getLogTag();
        synchronized(this) {
            MeetingState currentState = this.state;
            switch(currentState) {
                case MEETING_NONE:
                case MEETING_STOPPED:
                    // Bitrates below 250 are refused and return false: 200 is rejected and 250
                    // starts. Every other path returns true, including the warning branch that
                    // does nothing.
                    if (bitrate < 250) {
                        AppLog.errorTagged(logTag, "WEBRTC QUAL: Cannot start meeting at bitrate: " + bitrate);
                        return false;
                    }
                    AppLog.infoTagged(logTag, "WEBRTC QUAL: Starting meeting at bitrate: " + bitrate);
                    this.connectMeeting(bitrate);
                    // The state becomes STARTING only after connectMeeting has sent the request,
                    // while the lock is still held.
                    this.setState(MeetingState.MEETING_STARTING);
                    break;
                case MEETING_STARTED:
                    AppLog.infoTagged(logTag, "WEBRTC: Stopping meeting");
                    synchronized(this) {
                        this.sessionName = null;
                    }

                    this.setState(MeetingState.MEETING_TRANSITION_ON_OFF);
                    // The stop outcome goes to MeetingStateBlock and MeetingStateFailureBlock of
                    // kind 0. MeetingController.requestStop wraps this completion so that
                    // stopCurrent or failCurrent runs first.
                    Blocks.SimpleCompletion stopCompletion = new Blocks.SimpleCompletion(new MeetingStateBlock(this, 0), new MeetingStateFailureBlock(this, 0));
                    MeetingController.requestStop(stopCompletion);
                    break;
                // STARTING and both transition states land here, and the request is ignored with a
                // warning.
                default:
                    AppLog.warnTagged(logTag, "Cannot start meeting while in status:" + currentState);
            }

            return true;
        }
    }

    @Override
    public final String getLogTagPrefix() {
        return "MeetingHandler";
    }

    public final MeetingCallbacks getListener() {
        // May return null, so every caller checks the result before using the listener.
        return (MeetingCallbacks) Utilities.p(listener);
    }

    public final MeetingState getState() {
        return this.state;
    }

    public final boolean isReady() {
        // MEETING_NONE never counts as ready, even after setReady(true).
        return this.state == MeetingState.MEETING_STOPPED && this.meetingReady;
    }

    public final boolean isTransitioning() {
        MeetingState currentState = this.state;
        return currentState == MeetingState.MEETING_TRANSITION_ON_OFF || currentState == MeetingState.MEETING_TRANSITION_OFF_ON;
    }

    /**
     * Reads and clears the flag, so a second call without a new mark returns false.
     */
    public final boolean consumePendingRestart() {
        boolean pendingRestart = this.pendingRestart;
        this.pendingRestart = false;
        return pendingRestart;
    }

    public final boolean consumePendingRefresh() {
        boolean pendingRefresh = this.pendingRefresh;
        this.pendingRefresh = false;
        return pendingRefresh;
    }

    /**
     * The lock is reentrant, so startMeeting can call this while it already holds the same
     * monitor.
     */
    public final synchronized void setState(MeetingState newState) {
        if (this.state != newState) {
            this.state = newState;
        }

    }
}
