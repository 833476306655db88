/*
 * Runs one UI action on a WebRtcActivity, chosen by an integer kind fixed at construction, so a
 * caller can post it with runOnUiThread or a handler. Each case calls one or a few of the
 * activity's own update, state or dialog methods and then returns. Any kind without its own case
 * falls to the default, which only recomputes the video layout. An example is 24, which
 * RendererListener posts after the first remote frame. The task holds a strong reference to its
 * target until it runs.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.view.View;

import com.dorvano.client.dependencies.webrtc.fragments.AssistanceHudFragment;
import com.dorvano.client.glasses.R;

import app.callbacks.AppLog;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;

public final class ActivityActionTask implements Runnable {
    public final WebRtcActivity target;
    /**
     * Selects the case in run. Several values share one action: 12, 16 and 17 all call
     * updateProgressMessage(null, true), and 14 and 15 both show the photo-sharing start text.
     */
    public final int kind;

    public ActivityActionTask(final WebRtcActivity target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        boolean b = false;
        switch (this.kind) {
            case 0: {
                this.target.setCapturing(true);
                return;
            }
            case 1: {
                this.target.setLoading(false);
                return;
            }
            case 2: {
                // Kind 2 does nothing while the overlay view is null. Otherwise it hides the
                // overlay with View.GONE (8) when overlayHidden is true and shows it with
                // View.VISIBLE (0) when it is false.
                if (this.target.overlayView != null) {
                    final View overlayView = this.target.overlayView;
                    b = this.target.overlayHidden;
                    int visibility = 0;
                    if (b) {
                        visibility = 8;
                    }
                    overlayView.setVisibility(visibility);
                }
                return;
            }
            case 3: {
                final WebRtcActivity target = this.target;
                target.setIceConnected(false);
                // This needs a non-null meetingHandler, because its state is read for the log
                // line.
                AppLog.infoTagged(target, "STATE WEBRTC ICE disconnected. Meeting is: " + this.target.meetingHandler.getState().toString());
                return;
            }
            case 4: {
                final WebRtcActivity target2 = this.target;
                target2.updateVideoLayout();
                target2.updateControls();
                target2.updateCallIndicators();
                return;
            }
            case 5: {
                this.target.updateStatusBar();
                return;
            }
            case 6: {
                this.target.updateParticipants();
                return;
            }
            case 7: {
                this.target.updateControls();
                return;
            }
            case 8: {
                final WebRtcActivity target3 = this.target;
                target3.updateVideoLayout();
                target3.setArModeEnabled(false);
                target3.updateArControls();
                return;
            }
            case 9: {
                WebRtcActivity.resumeLocalVideo(this.target);
                return;
            }
            case 10: {
                WebRtcActivity.pauseLocalVideo(this.target);
                return;
            }
            case 11: {
                this.target.showStatusMessage(null);
                return;
            }
            case 12: {
                this.target.updateProgressMessage(null, true);
                return;
            }
            case 13: {
                final WebRtcActivity target4 = this.target;
                final AssistanceHudFragment hudFragment = target4.getHudFragment();
                if (hudFragment != null) {
                    // The HUD reads its configuration from the activity; nothing posts kind 13 in this version.
                    hudFragment.refreshViews();
                }
                return;
            }
            case 14: {
                final WebRtcActivity target5 = this.target;
                // Kinds 14 and 15 are identical. Both pass the photo-sharing start text with
                // false, where the kinds 12, 16 and 17 pass null with true.
                target5.updateProgressMessage(target5.getString(R.string.operator_assistance_starting_photo_sharing), false);
                return;
            }
            case 15: {
                final WebRtcActivity target6 = this.target;
                target6.updateProgressMessage(target6.getString(R.string.operator_assistance_starting_photo_sharing), false);
                return;
            }
            case 16: {
                this.target.updateProgressMessage(null, true);
                return;
            }
            case 17: {
                this.target.updateProgressMessage(null, true);
                return;
            }
            case 18: {
                final WebRtcActivity target7 = this.target;
                // Kind 18 queues a high-priority error dialog for a failed AR immersion. Its
                // single OK button has no action attached.
                DialogManager.enqueueDialog(target7.getString(R.string.general_error), target7.getString(R.string.ar_immersion_failed), null, new LabeledBlock(target7.getString(R.string.general_ok), null), null, 4000, DialogManager.HIGH_PRIORITY);
                return;
            }
            case 19: {
                this.target.dismissDialog("SpeechPlaybackDialog");
                return;
            }
            case 20: {
                this.target.updateRemoteVideo();
                return;
            }
            case 21: {
                this.target.setIceConnected(true);
                return;
            }
            case 22: {
                final AssistanceHudFragment hudFragment2 = this.target.getHudFragment();
                if (hudFragment2 != null) {
                    // The HUD rebuilds its rows, dropping stale overlays; nothing posts kind 22 in this version.
                    hudFragment2.refreshViews();
                }
                return;
            }
            case 23: {
                final WebRtcActivity target8 = this.target;
                // Kind 23 differs from kind 20 only in skipping the remote-video refresh while
                // isResumed() is false.
                if (target8.isResumed()) {
                    target8.updateRemoteVideo();
                }
                return;
            }
            // Every kind without its own case lands here, including 24 from
            // RendererListener.onFirstFrameRendered, so an unlisted kind still performs a layout
            // pass.
            default: {
                this.target.updateVideoLayout();
            }
        }
    }
}
