/*
 * Runs one step of the expert assistance activity's meeting flow, chosen by an integer action code
 * fixed at construction. Codes 0 to 17 each have a branch, and any other value falls to the
 * default branch. Some steps chain others: 15 clears the HUD session and queues 10, and 10
 * releases the RTC client, posts 0 to the main thread and queues 14 to clear overlays. The
 * branches touch views and toasts, and the chained steps are posted through runOnUiThread or
 * MainThreadHandlers.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.widget.TextView;
import android.widget.Toast;

import app.callbacks.AppLog;
import app.device.MainThreadHandlers;
import app.rtc.RtcClient;

import com.dorvano.client.dependencies.webrtc.fragments.ExpertAssistanceHudFragment;
import com.dorvano.assistance.MeetingState;
import com.dorvano.client.glasses.R;
import com.dorvano.core.managers.ExpertCoreManager;

public final class ActivityActionRunnable2 implements Runnable {
    /**
     * Selects the branch of run(); values outside 0 to 17 take the default branch.
     */
    public final int action;
    public final ExpertAssistanceActivity activity;

    public ActivityActionRunnable2(final ExpertAssistanceActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * The error itself is not kept: every failure reported this way becomes code 12, which logs,
     * toasts, clears the HUD session and marks the meeting stopped.
     */
    public ActivityActionRunnable2(final ExpertAssistanceActivity activity, final Throwable error) {
        this.action = 12;
        this.activity = activity;
    }

    @Override
    public final void run() {
        final int action = this.action;
        final ExpertAssistanceActivity activity = this.activity;
        switch (action) {
            // Any code without its own case, such as 18 or -1, passes the meeting fragment and a
            // state callback with code 2 to Utilities.i; case 16 does the same with code 0.
            default: {
                com.syvonia.jfkit.utilities.Utilities.i(activity.getMeetingFragment(), new AssistanceStateCallback(activity, 2), null);
                return;
            }
            case 17: {
                // A tap on the video shows or hides the expert's toolbar.
                final ExpertAssistanceHudFragment hud = activity.getHudFragment();
                if (hud != null) {
                    hud.setToolbarVisible(!hud.isToolbarVisible());
                }
                return;
            }
            case 16: {
                final int dockedStreamHidden = ExpertAssistanceActivity.dockedStreamHidden;
                com.syvonia.jfkit.utilities.Utilities.i(activity.getMeetingFragment(), new AssistanceStateCallback(activity, 0), null);
                return;
            }
            case 15: {
                final int dockedStreamHidden2 = ExpertAssistanceActivity.dockedStreamHidden;
                AppLog.infoTagged(activity, "Meeting stopped.");
                final ExpertAssistanceHudFragment meetingFragment = activity.getHudFragment();
                if (meetingFragment != null) {
                    meetingFragment.clearSession();
                }
                // Teardown runs as a separate queued step, so the HUD session is cleared before
                // code 10 releases the RTC client.
                activity.runOnUiThread((Runnable)new ActivityActionRunnable2(activity, 10));
                return;
            }
            case 14: {
                activity.clearOverlays();
                return;
            }
            case 13: {
                final int dockedStreamHidden3 = ExpertAssistanceActivity.dockedStreamHidden;
                Toast.makeText(activity, R.string.operator_assistances_photo_received, 1).show();
                return;
            }
            case 12: {
                final int dockedStreamHidden4 = ExpertAssistanceActivity.dockedStreamHidden;
                AppLog.infoTagged(activity, "Meeting error.");
                Toast.makeText(activity, (CharSequence)"Meeting error.", 1).show();
                final ExpertAssistanceHudFragment meetingFragment2 = activity.getHudFragment();
                if (meetingFragment2 != null) {
                    meetingFragment2.clearSession();
                }
                // Unlike codes 15 and 10, this path sets MEETING_STOPPED directly and does not
                // release the RTC client here.
                activity.meetingHandler.setState(MeetingState.MEETING_STOPPED);
                return;
            }
            case 11: {
                final int dockedStreamHidden5 = ExpertAssistanceActivity.dockedStreamHidden;
                AppLog.infoTagged(activity, "Meeting starting failed ...");
                Toast.makeText(activity, (CharSequence)"Meeting starting failed", 1).show();
                return;
            }
            case 10: {
                final int dockedStreamHidden6 = ExpertAssistanceActivity.dockedStreamHidden;
                AppLog.infoTagged(activity, "Meeting stopped.");
                AppLog.infoTagged(activity, "Closing current RTC connection.");
                // Queues code 0, which checks bandwidth only when no meeting is pending and then
                // marks one pending.
                MainThreadHandlers.runOnMainThread(new ActivityActionRunnable2(activity, 0));
                final RtcClient rtcClient = activity.getRtcClient();
                // Detaches the client from the core manager and stops its executor before dropping
                // the activity's reference; with no client, only the peer connection reset and the
                // overlay clearing run.
                if (rtcClient != null) {
                    final int dockedStreamHidden7 = ExpertAssistanceActivity.dockedStreamHidden;
                    ExpertCoreManager.getInstance().removeDelegate(rtcClient);
                    rtcClient.stopExecutor();
                    activity.setRtcClient(null);
                }
                if (activity.getPeerConnectionClient() != null) {
                    activity.getPeerConnectionClient().resetState();
                }
                activity.runOnUiThread((Runnable)new ActivityActionRunnable2(activity, 14));
                return;
            }
            case 9: {
                final int dockedStreamHidden8 = ExpertAssistanceActivity.dockedStreamHidden;
                AppLog.infoTagged(activity, "Unable to stop Meeting");
                Toast.makeText(activity, (CharSequence)"Unable to stop Meeting", 1).show();
                final ExpertAssistanceHudFragment meetingFragment3 = activity.getHudFragment();
                if (meetingFragment3 != null) {
                    meetingFragment3.clearSession();
                }
                activity.meetingHandler.setState(MeetingState.MEETING_STOPPED);
                return;
            }
            case 8: {
                final int dockedStreamHidden9 = ExpertAssistanceActivity.dockedStreamHidden;
                Toast.makeText(activity, R.string.operator_assistance_error_alert_remote_video_unfreezed, 1).show();
                return;
            }
            case 7: {
                final int dockedStreamHidden10 = ExpertAssistanceActivity.dockedStreamHidden;
                activity.updateRemoteVideo();
                activity.startMeetingTimer(false);
                return;
            }
            // Same as code 7 apart from the log line: the remote video is refreshed and the timer
            // restarted with false.
            case 6: {
                final int dockedStreamHidden11 = ExpertAssistanceActivity.dockedStreamHidden;
                AppLog.infoTagged(activity, "Remote end paused; dropping PeerConnection");
                activity.updateRemoteVideo();
                activity.startMeetingTimer(false);
                return;
            }
            // Unlike codes 6 and 7, the remote video is not refreshed here.
            case 5: {
                final int dockedStreamHidden12 = ExpertAssistanceActivity.dockedStreamHidden;
                AppLog.infoTagged(activity, "Remote end hung up; dropping PeerConnection");
                activity.startMeetingTimer(false);
                return;
            }
            case 4: {
                activity.updateZoom();
                return;
            }
            case 3: {
                final int dockedStreamHidden13 = ExpertAssistanceActivity.dockedStreamHidden;
                final com.dorvano.data.AssistanceData assistanceData = activity.getAssistanceData();
                // Without assistance data nothing happens, and loading is not turned off.
                if (assistanceData != null) {
                    com.syvonia.jfkit.utilities.Utilities.i(activity.getPeerConnectionClient(), new CallbackHandler(activity, 2, assistanceData), null);
                    // The meeting switch is done: the HUD's progress goes away.
                    activity.setLoading(false);
                    return;
                }
                return;
            }
            case 2: {
                final int dockedStreamHidden14 = ExpertAssistanceActivity.dockedStreamHidden;
                activity.setMeetingPending(false);
                return;
            }
            // Prepares the screen for a switch: status text blanked, loading shown and the overlay
            // view disabled; code 3 is the branch that turns loading off again.
            case 1: {
                final int dockedStreamHidden15 = ExpertAssistanceActivity.dockedStreamHidden;
                final TextView statusText = activity.statusText;
                if (statusText != null) {
                    statusText.setText((CharSequence)"");
                }
                activity.setLoading(true);
                if (activity.overlayView != null) {
                    activity.overlayView.setEnabled(false);
                }
                return;
            }
            case 0: {
                final int dockedStreamHidden16 = ExpertAssistanceActivity.dockedStreamHidden;
                // Bandwidth is checked only on the transition into pending, so a repeated code 0
                // while a meeting is pending only sets the flag again; code 2 clears it.
                if (!activity.isMeetingPending()) {
                    activity.checkBandwidth();
                }
                activity.setMeetingPending(true);
                return;
            }
        }
    }
}
