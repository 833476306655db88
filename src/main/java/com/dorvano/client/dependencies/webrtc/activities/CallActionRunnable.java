/*
 * Runs one call-control action on an AssistanceActivity, chosen by the kind fixed at construction,
 * so each action can be queued to a handler or the main thread as a plain Runnable. Kinds 15 and
 * 16 refresh the video layout and are handled first. Kinds 0 to 14 cover starting the camera,
 * closing the RTC connection, pause state, AR tracking, the position-permission prompt and torch
 * reset, and any other kind ends AR calibration. Kind 2 reuses this class by queuing kinds 4 and 5
 * through MainThreadHandlers.runOnMainThread.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.content.Context;

import app.device.MainThreadHandlers;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;
import app.callbacks.AppLog;
import app.rtc.RtcClient;
import tracing.PerformanceTrace;

import com.dorvano.client.dependencies.webrtc.AssistanceProtocolHandler;
import com.dorvano.client.glasses.R;
import com.dorvano.video.InputManager;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class CallActionRunnable implements Runnable {
    public final int kind;
    public final AssistanceActivity owner;

    public CallActionRunnable(AssistanceActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Kinds 15 and 16 both call updateVideoLayout. Only kind 16 logs and catches any exception
        // it throws, printing the stack trace instead of letting it escape run().
        switch (this.kind) {
            case 16:
                AssistanceActivity activity12 = this.owner;
                try {
                    AppLog.warnTagged(activity12, "TIMER setDockedStreamHidden, calling updateVideoView");
                    activity12.updateVideoLayout();
                } catch (Exception e) {
                    AppLog.warnTagged(activity12, "TIMER exception");
                    e.printStackTrace();
                }
                return;
            case 15:
                this.owner.updateVideoLayout();
                return;
        }
        // Every other kind reaches this second switch; kinds 15 and 16 have already returned.
        AssistanceActivity owner = this.owner;
        switch (this.kind) {
            // Kinds 14, 13, 10 and 8 only forward to static AssistanceActivity helpers for the
            // frame request, the controls and AR tracking.
            case 14:
                AssistanceActivity.clearFrameRequest(owner);
                return;
            case 13:
                AssistanceActivity.updateControls(owner);
                return;
            case 12: {
                AssistanceProtocolHandler protocolHandler = owner.getProtocolHandler();
                int displayWidth = InputManager.getDisplayWidth();
                int displayHeight = InputManager.getDisplayHeight();
                protocolHandler.sendArTracking(null, null);
                return;
            }
            // Asks the user whether to share position. Deny sends a position error through
            // WeakActivityBlock kind 1, and Agree runs DispatchBlock2 kind 3, which requests fine
            // location and hands the deny block on to a CallbackHandler. Both hold the activity
            // only weakly, so pressing a button after the activity is collected does nothing.
            case 11: {
                Context context = owner;
                String title = context.getString(R.string.av_session_alert_position_title);
                String text = context.getString(R.string.av_session_alert_position_text);
                WeakReference weakRef = new WeakReference(context);
                WeakActivityBlock onDeny = new WeakActivityBlock(weakRef, 1);
                LabeledBlock deny = new LabeledBlock(context.getString(R.string.general_deny), onDeny);
                DialogManager.showDialog(title, text,
                        new LabeledBlock(context.getString(R.string.general_agree),
                                new DispatchBlock2(weakRef, 3, onDeny)),
                        null, deny, 0);
                return;
            }
            case 10:
                AssistanceActivity.startArTracking(owner);
                return;
            // Resets the performance trace and cycles to another camera. Only if
            // toggleTorch(false) returns true does it record the torch as off and send the remote
            // side a "led" command with false.
            case 9:
                PerformanceTrace.reset();
                InputManager.cycleActiveCamera(null);
                if (InputManager.toggleTorch(false)) {
                    AssistanceActivity activity6 = owner;
                    activity6.setTorchOn(false);
                    AssistanceProtocolHandler protocolHandler = activity6.getProtocolHandler();
                    protocolHandler.sendCommand("led", Boolean.FALSE, false);
                }
                return;
            case 8:
                AssistanceActivity.stopArTracking(owner);
                return;
            // Drops the peer connection when the remote side pauses, then calls
            // startMeetingTimer(false) after the close.
            case 7:
                AssistanceActivity activity4 = owner;
                AppLog.infoTagged(activity4, "Remote end paused; dropping PeerConnection");
                activity4.closePeerConnection();
                activity4.startMeetingTimer(false);
                return;
            // Kind 6 clears the meeting-paused state through setMeetingPaused and kind 5 sets it.
            case 6:
                owner.setMeetingPaused(false);
                return;
            case 5:
                owner.setMeetingPaused(true);
                return;
            // Pauses the camera only when isMeetingPaused reports false; otherwise it does
            // nothing.
            case 4: {
                AssistanceActivity activity = owner;
                if (activity.isMeetingPaused()) return;
                activity.pauseCamera();
                return;
            }
            // Negotiation restart is requested from the remote side only while no meeting is
            // active. During a meeting the request is logged and dropped.
            case 3: {
                AssistanceActivity activity9 = owner;
                if (activity9.isMeetingActive()) {
                    AppLog.warnTagged(activity9, "Ignoring restart handshake request: meeting is active.");
                    return;
                }
                AssistanceProtocolHandler protocolHandler = activity9.getProtocolHandler();
                protocolHandler.sendCommand("restartnegotiation", new JSONObject(), false);
                return;
            }
            // Tears down the connection in this order: it queues kind 4, stops a busy camera,
            // queues kind 5, turns the torch off and reports it, detaches and clears the
            // RtcClient, and finally closes any peer connection client. Kind 4 is queued before
            // kind 5, so if the queue runs in order, kind 4's paused check happens before kind 5
            // sets the paused state.
            case 2: {
                AssistanceActivity activity7 = owner;
                AppLog.infoTagged(activity7, "Closing current RTC connection.");
                MainThreadHandlers.runOnMainThread(new CallActionRunnable(activity7, 4));
                if (activity7.isCameraBusy()) {
                    activity7.stopCamera();
                }
                MainThreadHandlers.runOnMainThread(new CallActionRunnable(activity7, 5));
                if (InputManager.toggleTorch(false)) {
                    activity7.setTorchOn(false);
                    AssistanceProtocolHandler protocolHandler = activity7.getProtocolHandler();
                    protocolHandler.sendCommand("led", Boolean.FALSE, false);
                }
                // The client is removed as an auth-manager delegate before its executor stops and
                // the field is cleared. A null client skips all three steps.
                RtcClient rtcClient = activity7.getRtcClient();
                if (rtcClient != null) {
                    activity7.getAuthManager().removeDelegate(rtcClient);
                    rtcClient.stopExecutor();
                    activity7.setRtcClient(null);
                }
                if (activity7.getPeerConnectionClient() != null) {
                    activity7.getPeerConnectionClient().close();
                }
                return;
            }
            // Clears the status text, shows the status area and turns loading off. StatusTextBlock
            // kind 0 posts this kind after its delay to reverse exactly these three settings.
            case 1: {
                AssistanceActivity activity2 = owner;
                if (activity2.statusText != null) {
                    activity2.statusText.setText("");
                }
                activity2.setStatusVisible(true);
                activity2.setLoading(false);
                return;
            }
            // Passes the peer connection client, which may be null, to Utilities.i with
            // ConnectionStartOrStatsBlock kind 0. startCamera then runs unconditionally.
            case 0: {
                AssistanceActivity activity = owner;
                Utilities.i(activity.getPeerConnectionClient(), new ConnectionStartOrStatsBlock(activity, 0), null);
                activity.startCamera();
                return;
            }
            // Any other kind (17 is the one sent) ends AR calibration.
            default: {
                AssistanceActivity activity = owner;
                // Kind 17 ends AR calibration: its hint goes, the controls refresh, calibration is off.
                WebRtcActivity.showStatus(activity, null);
                activity.updateControls();
                AssistanceActivity.setArCalibration(activity, false);
            }
        }
    }
}
