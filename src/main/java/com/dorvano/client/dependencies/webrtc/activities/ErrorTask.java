/*
 * Handles WebRTC errors in two steps. Kind 0 logs the raw message and records the first error on
 * the activity. Unless a meeting transition is in progress, it then posts a kind-1 ErrorTask with
 * a user-facing message to the UI thread. That task, like any kind other than 0, terminates the
 * activity and also queues an error dialog when errorDialogsEnabled is set; otherwise it only
 * logs.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.client.glasses.R;

import app.callbacks.AppLog;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;

public final class ErrorTask implements Runnable {
    public final String message;
    public final AssistanceActivity target;
    public final int kind;

    public ErrorTask(final int kind, final AssistanceActivity assistanceActivity, final String s) {
        this.kind = kind;
        this.target = assistanceActivity;
        this.message = s;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final String message = this.message;
                final String s = "WEBRTC - Error: ".concat(message);
                final AssistanceActivity target = this.target;
                AppLog.errorTagged(target, s);
                // Only the first error is handled; later ones are just logged.
                if (!target.errorOccurred) {
                    target.errorOccurred = true;
                    // connectionFailed covers an already lost connection as well as the ICE and
                    // handshake failure messages. Both flags are set before the transition check,
                    // so an error suppressed during a meeting transition still counts as the first
                    // one.
                    target.connectionFailed = (target.isConnectionLost() || message.equals("ICE connection failed.") || message.equals("Handshaking timed out."));
                    if (target.meetingHandler.isTransitioning()) {
                        AppLog.warnTagged(target, "WEBRTC - Ignoring ICE connection failure in meeting transition");
                    }
                    else {
                        String string = message;
                        // Only those two messages are replaced by the localized ICE failure text.
                        // Any other message is shown exactly as it was logged.
                        if (message.equals("ICE connection failed.") || message.equals("Handshaking timed out.")) {
                            string = target.getString(R.string.error_av_session_failure_reason_ice_connection_failed);
                        }
                        target.runOnUiThread(new ErrorTask(1, target, string));
                    }
                }
                return;
            }
            default: {
                final AssistanceActivity target2 = this.target;
                if (target2.errorDialogsEnabled) {
                    // terminate(true) runs on both branches, and here it runs before the dialog is
                    // queued.
                    target2.terminate(true);
                    final String message2 = this.message;
                    final AssistanceActivity assistanceActivity = target2;
                    DialogManager.enqueueDialog(assistanceActivity.getString(R.string.general_error), message2, null, new LabeledBlock(assistanceActivity.getString(R.string.general_ok), null), null, 4000, DialogManager.HIGH_PRIORITY);
                }
                else {
                    AppLog.errorTagged(target2, "Critical error: " + this.message);
                    target2.terminate(true);
                }
            }
        }
    }
}
