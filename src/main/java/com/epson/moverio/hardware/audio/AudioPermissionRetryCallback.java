/*
 * Reacts to a permission result of 0 on a "BT-45C" product by rediscovering the display
 * connection's device. If a device is found while a permission request for the manager's owner is
 * still pending, it opens the device; an IOException is only printed.
 */
package com.epson.moverio.hardware.audio;

import com.epson.moverio.util.PermissionGrantResultCallback;

import java.io.IOException;

public class AudioPermissionRetryCallback implements PermissionGrantResultCallback {
    public final AudioDeviceManager audioDevice;

    public AudioPermissionRetryCallback(AudioDeviceManager ref) {
        audioDevice = ref;
    }

    @Override
    public void onPermissionGrantResult(String action, int result) {
        if ("com.android.example.USB_PERMISSION".equals(action)
            && 0 == result) {
            String productName = audioDevice.systemInfo.getProductName();
            if (productName.equals("BT-45C")) {
                audioDevice.usbConnection.findDevice();
                // device is read after findDevice has run, and the open is attempted only when it
                // is non-null and a request for this owner is pending.
                if (null != audioDevice.usbConnection.device
                    && audioDevice.usbConnection.isPermissionPending(audioDevice.owner)) {
                    try {
                        audioDevice.usbConnection.openDevice(audioDevice.owner);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
