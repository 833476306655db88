/*
 * Shows a one-button error alert on a WebRtcActivity, choosing the message from the int read from
 * the given Error. Kind 0 covers augmented-reality failures and any other kind covers shared-photo
 * download failures. Both use the general error title and an OK button whose block is null.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;

import com.dorvano.client.glasses.R;

public final class ErrorDialogRunnable implements Runnable {
    public final WebRtcActivity owner;
    public final com.syvonia.jfkit.data.Error error;
    public final int kind;

    public ErrorDialogRunnable(WebRtcActivity owner, com.syvonia.jfkit.data.Error error, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                WebRtcActivity activity = this.owner;
                com.syvonia.jfkit.data.Error error = this.error;
                // A null error counts as 2. A value of 1 picks the mode-not-supported text and 3
                // picks the text for the current remote camera. A value of 2, or any value other
                // than 1 or 3, shows the generic augmented-reality failure text.
                int errorCode = error != null ? error.b() : 2;
                String errorMessage = activity.getString(errorCode == 1 ? R.string.error_av_session_failure_reason_mode_not_supported
                        : errorCode == 3 ? R.string.error_av_session_failure_reason_mode_not_supported_on_current_remote_camera
                        : R.string.assistance_augmented_reality_failed);
                String title = activity.getString(R.string.general_error);
                String buttonTitle = activity.getString(R.string.general_ok);
                DialogManager.showAlert(title, errorMessage, null, new LabeledBlock(buttonTitle, null), null, 0, DialogManager.defaultStyle);
                break;
            }
            default: {
                WebRtcActivity activity = this.owner;
                com.syvonia.jfkit.data.Error error = this.error;
                // Here only 1 picks the mode-not-supported text. A null error (2) and every other
                // value, including 3, fall through to the photo-download failure text.
                int errorCode = error == null ? 2 : error.b();
                String errorMessage = activity.getString(errorCode == 1 ? R.string.error_av_session_failure_reason_mode_not_supported
                        : R.string.assistance_shared_photo_download_failed);
                String title = activity.getString(R.string.general_error);
                String buttonTitle = activity.getString(R.string.general_ok);
                DialogManager.showAlert(title, errorMessage, null, new LabeledBlock(buttonTitle, null), null, 0, DialogManager.defaultStyle);
            }
        }
    }
}
