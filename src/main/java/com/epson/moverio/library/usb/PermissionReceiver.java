/*
 * Wakes a UsbDeviceManager.open call that is blocked on permissionLock. On the permission action
 * it sets permissionGranted and notifies under that lock, and it ignores every other action. open
 * then checks the real permission itself.
 */
package com.epson.moverio.library.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver to handle result of requesting permission.
 *
 */
public class PermissionReceiver extends BroadcastReceiver {
    public final UsbDeviceManager manager;

    public PermissionReceiver(UsbDeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"infinitegra.usb.USB_PERMISSION".equals(intent.getAction())) {
            return;
        }

        synchronized (manager.permissionLock) {
            manager.permissionGranted = true;
            manager.permissionLock.notify();
        }
    }
}
