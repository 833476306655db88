/*
 * Replays a mode change that setDeviceMode deferred for lack of permission. On a permission result
 * of 0 for "BT-45C", and once permission is granted and a change is pending, it calls
 * setDeviceMode with the stored mode.
 */
package com.epson.moverio.hardware.audio;

import com.epson.moverio.util.PermissionGrantResultCallback;

public class AudioPermissionResetCallback implements PermissionGrantResultCallback {
    public final AudioDeviceManager audioDevice;

    public AudioPermissionResetCallback(AudioDeviceManager ref) {
        audioDevice = ref;
    }

    @Override
    public void onPermissionGrantResult(String action, int result) {
        if ("com.android.example.USB_PERMISSION".equals(action)
            && 0 == result) {
            String productName = audioDevice.systemInfo.getProductName();
            if (productName.equals("BT-45C")) {
                if (audioDevice.usbConnection.isPermissionGranted(audioDevice.owner)
                    && AudioDeviceManager.modeChangePending) {
                    audioDevice.setDeviceMode(AudioDeviceManager.pendingMode);
                }
            }
        }
        // Cleared after every result, granted or not, so a denied request is dropped and never
        // retried.
        AudioDeviceManager.modeChangePending = false;
        AudioDeviceManager.pendingMode = -1;
    }
}
