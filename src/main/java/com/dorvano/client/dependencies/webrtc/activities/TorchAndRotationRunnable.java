/*
 * Always refreshes zoom on an AssistanceActivity, and in mode 0 does more. In mode 0 it turns the
 * torch on when no reason is given and flash is allowed, and reports that to the remote side. It
 * then shows a Snackbar warning when a call is active on the device model named in the check, in
 * landscape with the display unrotated.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.os.Build;
import android.view.Display;
import android.view.View;

import app.device.DeviceModel;

import com.dorvano.client.databinding.VideoBindingBase;
import com.dorvano.client.glasses.R;
import com.dorvano.video.InputManager;
import com.google.android.material.snackbar.Snackbar;

public final class TorchAndRotationRunnable
implements Runnable {
    public final AssistanceActivity owner;
    public final int mode;
    public final String reason;

    public TorchAndRotationRunnable(int mode, AssistanceActivity owner, String reason) {
        this.mode = mode;
        this.owner = owner;
        this.reason = reason;
    }

    @Override
    public final void run() {
        this.owner.updateZoom();
        if (this.mode != 0) return;
        // The torch is tried only when reason is null and flash is allowed. The torch state and
        // the "led" command follow only if toggleTorch(true) returns true.
        if (this.reason == null && this.owner.isFlashAllowed() && InputManager.toggleTorch(true)) {
            this.owner.setTorchOn(true);
            this.owner.getProtocolHandler().sendCommand("led", true, false);
        }
        AssistanceActivity activity = this.owner;
        if (!activity.isCallActive() || DeviceModel.current != DeviceModel.EPSON_BOIC400) return;
        // Below API 30 the display comes from the window manager, because Activity.getDisplay
        // exists only from API 30.
        Display display = Build.VERSION.SDK_INT < 30 ? this.owner.getWindowManager().getDefaultDisplay() : this.owner.getDisplay();
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE and rotation 0 is
        // Surface.ROTATION_0. A null display or any other combination ends the method without a
        // warning.
        if (display == null || display.getRotation() != 0 || this.owner.getResources().getConfiguration().orientation != 2) return;
        VideoBindingBase binding = this.owner.getVideoBinding();
        if (binding == null) return;
        View binding2 = binding.getRoot();
        CharSequence message = binding2.getResources().getText(R.string.assistance_epson_boic400_warning_trackpad_mode_rotation_disabled);
        // Duration 0 is Snackbar.LENGTH_LONG.
        Snackbar.make(binding2, message, 0).show();
    }
}
