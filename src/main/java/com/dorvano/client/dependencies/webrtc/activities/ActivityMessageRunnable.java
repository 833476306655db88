/*
 * Runs one string-carrying event for an ExpertAssistanceActivity, with the id deciding whether the
 * string is a meeting code, a boolean flag or an error message. The error path is a chain: id 2
 * reacts to an ICE failure by posting id 4, which falls into the default branch and posts id 3,
 * which terminates the activity. runOnUiThread runs the runnable at once when already on the UI
 * thread and queues it otherwise, so each hop may happen synchronously or later.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.widget.Toast;

import app.callbacks.AppLog;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;

import com.dorvano.assistance.MeetingController;
import com.dorvano.client.dependencies.webrtc.fragments.ExpertAssistanceHudFragment;
import com.dorvano.client.glasses.R;
import com.dorvano.data.AssistanceData;

public final class ActivityMessageRunnable
        implements Runnable {
    public final int actionId;
    public final ExpertAssistanceActivity activity;
    public final String message;

    public ActivityMessageRunnable(ExpertAssistanceActivity activity, String message, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (this.actionId) {
            case 0: {
                AppLog.infoTagged(activity, new StringBuilder().append("WEBRTC Meeting started: ").append(message).toString());
                AssistanceData data = activity.getAssistanceData();
                // With no assistance data, only the log line is written; the timer, toast and HUD
                // session are all skipped.
                if (data != null) {
                    // Only the host starts the timer, claims a pending meeting and sees the
                    // invitation toast; other roles go straight to the HUD update.
                    if ("host".equals(data.role)) {
                        activity.runOnUiThread(() -> activity.startMeetingTimer(true));
                        if (activity.isMeetingPending()) {
                            MeetingController.setCurrent(activity.meetingHandler);
                            activity.setMeetingPending(false);
                        }
                        // Nine-character meeting codes are shown as three dash-separated groups
                        String displayCode = message.length() == 9
                                ? message.substring(0, 3) + "-" + message.substring(3, 6) + "-" + message.substring(6)
                                : message;
                        // For example, the code abcdefghi is shown as abc-def-ghi; a code of any
                        // other length is shown unchanged.
                        Toast.makeText(activity, activity.getString(R.string.operator_assistance_meeting_invitation_label, displayCode), Toast.LENGTH_LONG).show();
                    }
                    ExpertAssistanceHudFragment fragment = activity.getHudFragment();
                    if (fragment != null) {
                        fragment.setSession(message, data.role);
                    }
                    return;
                }
                break;
            }
            case 1: {
                // parseBoolean yields true only for "true" in any letter case; anything else,
                // including null, turns translation off.
                activity.translationManager.setTranslating(Boolean.parseBoolean(message));
                return;
            }
            case 2: {
                // The flag lets only the first ICE failure count, and iceFailureState keeps the
                // connection state at that moment.
                if (!activity.iceFailureHandled) {
                    activity.iceFailureHandled = true;
                    activity.iceFailureState = activity.getConnectionState();

                    // During a meeting transition the failure is only logged, but the flag stays
                    // set, so later failures are ignored as well.
                    if (activity.meetingHandler.isTransitioning()) {
                        AppLog.warnTagged(activity, "Ignoring ICE connection failure in meeting transition");
                    } else {
                        activity.runOnUiThread(new ActivityMessageRunnable(activity, message, 4));
                    }
                }
                break;
            }
            case 3: {
                // Both branches terminate the same way; a foreground activity also queues an error
                // dialog, while a background one writes the message to the error log.
                if (!activity.isInForeground) {
                    AppLog.errorTagged(activity, "Critical error: ".concat(message));
                    activity.terminate(true);
                } else {
                    activity.terminate(true);
                    DialogManager.enqueueDialog(activity.getString(R.string.general_error), message, null, new LabeledBlock(activity.getString(R.string.general_ok), null), null, 4000, DialogManager.HIGH_PRIORITY);
                }
                return;
            }
            default: {
                // Ids other than 0 to 3, such as the 4 posted by case 2, become the terminate
                // action 3.
                activity.runOnUiThread(new ActivityMessageRunnable(activity, message, 3));
            }
        }
    }
}
