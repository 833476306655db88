/*
 * Runnable that applies one boolean to a WebRtcActivity, with kind choosing which setting it
 * drives. Kinds 0 to 8 each have their own branch, and any other value falls through to the zoom
 * setter. Some branches change activity fields directly, others call its instance or static
 * helpers. The constructor only stores its arguments; nothing runs until run().
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.assistance.AssistanceStatus;
import com.dorvano.video.InputManager;

public final class CallActionRunnable2 implements Runnable {

    public final int kind;

    public final WebRtcActivity activity;
    public final boolean enabled;

    public CallActionRunnable2(WebRtcActivity webRtcActivity, boolean z, int i) {
        this.kind = i;
        this.activity = webRtcActivity;
        this.enabled = z;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                WebRtcActivity webRtcActivity = this.activity;
                webRtcActivity.assistanceStatus.setSpeaking(this.enabled);
                return;
            case 1:
                WebRtcActivity webRtcActivity2 = this.activity;
                // Moves the vertical camera offset one 0.2 step up for true or down for false,
                // clamped to [-1, 1]: 0.9 + 0.2 becomes 1.0, and -1.0 - 0.2 stays -1.0. The
                // clamped stored value is what InputManager receives.
                webRtcActivity2.cameraOffsetY = Math.min(Math.max(-1.0f, webRtcActivity2.cameraOffsetY + (this.enabled ? 0.2f : -0.2f)), 1.0f);
                InputManager.setCameraOffsetY(this.activity.cameraOffsetY);
                return;
            case 2:
                WebRtcActivity webRtcActivity3 = this.activity;
                boolean z = this.enabled;
                AssistanceStatus assistanceStatus = webRtcActivity3.assistanceStatus;
                // Turning translation off first switches speech sending on, then clears
                // translating; turning it on leaves speech sending as it was.
                if (!z) {
                    assistanceStatus.setSpeechSending(true);
                }
                assistanceStatus.setTranslating(z);
                return;
            case 3:
                WebRtcActivity.setDockedStreamHidden(this.activity, this.enabled);
                return;
            case 4:
                this.activity.setAudioEnabled(this.enabled);
                this.activity.resetCallState();
                // The remote view is refreshed from the reset call state (nothing posts kind 4 in this version).
                this.activity.updateRemoteVideo();
                this.activity.stopPlayback();
                this.activity.clearOverlays();
                this.activity.hideControls();
                return;
            case 5:
                WebRtcActivity.setRecordingActive(this.activity, this.enabled);
                return;
            case 6:
                WebRtcActivity webRtcActivity5 = this.activity;
                // The torch changes only when isTorchAllowed accepts the requested state;
                // otherwise the request is dropped without feedback.
                if (webRtcActivity5.isTorchAllowed(this.enabled)) {
                    webRtcActivity5.applyTorch(this.enabled);
                    return;
                }
                return;
            case 7:
                WebRtcActivity.setFrameRequested(this.activity, this.enabled);
                return;
            case 8:
                WebRtcActivity.setVoiceDetected(this.activity, this.enabled);
                return;
            // Any kind outside 0 to 8, including negatives, toggles zoom rather than failing.
            default:
                WebRtcActivity.setZoomEnabled(this.activity, this.enabled);
                return;
        }
    }
}
