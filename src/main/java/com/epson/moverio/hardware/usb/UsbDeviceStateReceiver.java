/*
 * Forwards USB attach and detach broadcasts to the shared callbacks of a UsbDeviceManager. Each
 * broadcast first refreshes the manager's device. Then, only if the broadcast's device is in the
 * supported table, every callback is told in list order; other actions and devices are ignored.
 */
package com.epson.moverio.hardware.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

class UsbDeviceStateReceiver extends BroadcastReceiver {

    private final UsbDeviceManager owner;

    public UsbDeviceStateReceiver(UsbDeviceManager owner) {
        super();

        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Refreshing before the check lets callbacks see a device field that already reflects this
        // attach or detach.
        UsbDeviceManager.refresh(owner);
        UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

        if (UsbDeviceManager.isSupportedDevice(owner, device)) {
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.d(UsbDeviceManager.getTag(owner), "Usb device attached.");
                for (int i = 0; i < owner.callbacks.size(); i++) {
                    doneUsbAttach(i);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Log.d(UsbDeviceManager.getTag(owner), "Usb device detached.");
                for (int i = 0; i < owner.callbacks.size(); i++) {
                    doneUsbDetach(i);
                }
            }
        }
    }

    private void doneUsbAttach(int idx) {
        UsbDeviceStateCallback callback = owner.callbacks.get(idx);
        callback.onUsbAttached();
    }

    private void doneUsbDetach(int idx) {
        UsbDeviceStateCallback callback = owner.callbacks.get(idx);
        callback.onUsbDetached();
    }

}
