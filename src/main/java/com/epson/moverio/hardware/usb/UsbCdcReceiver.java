/*
 * Handles USB broadcasts for a UsbCdcControl2 and acts only on devices its isSupportedDevice
 * accepts. A permission result goes to every registered permission callback, and if permission is
 * held the control connects and moves clients waiting for permission to opened. An attach notifies
 * every listener; a detach releases every client and then notifies listeners. After any broadcast,
 * matched or not, the control rescans for its device.
 */
package com.epson.moverio.hardware.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.epson.moverio.util.PermissionGrantResultCallback;

import java.util.Map;

/**
 * Receiverクラス。USBのステートが変更された時の処理。
 */
public class UsbCdcReceiver extends BroadcastReceiver {

	public final UsbCdcControl2 manager;
	public UsbCdcReceiver(UsbCdcControl2 manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String type = intent.getStringExtra("request_permission_type");
		// A broadcast without a device extra yields null, which checkDevice rejects, so only the
		// rescan at the end runs.
		UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		if (UsbCdcControl2.checkDevice(manager, device)) {
			if("com.android.example.USB_PERMISSION".equals(action)) {
				if (!"".equals(type)) {
					Log.w(UsbCdcControl2.getTag(manager), "This device is usb_hid3. But request permission type is " + type + ".");
				}

				for (Map.Entry<Object, PermissionGrantResultCallback> entry : UsbCdcControl2.permissionCallbacks.entrySet()) {
					// A missing EXTRA_PERMISSION_GRANTED extra counts as denied.
					boolean permissionState = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
					PermissionGrantResultCallback callback = entry.getValue();
					if (permissionState) {
						callback.onPermissionGrantResult("com.android.example.USB_PERMISSION", PackageManager.PERMISSION_GRANTED);
					} else {
						callback.onPermissionGrantResult("com.android.example.USB_PERMISSION", PackageManager.PERMISSION_DENIED);
					}
				}

				// Permission is checked again through UsbManager before connecting rather than
				// taken from the extra.
				if (manager.usbManager.hasPermission(device)) {
					if (UsbCdcControl2.connectDevice(manager)) {
						for (Map.Entry<Object, Boolean[]> entry : UsbCdcControl2.clientStates.entrySet()) {
							// Only clients still waiting for permission move to opened; clients in
							// other states are left unchanged.
							if (entry.getValue()[1]) {
								entry.getValue()[0] = true;
								entry.getValue()[1] = false;
							}
						}
					} else {
						Log.e(UsbCdcControl2.getTag(manager), "Failure initUsbHidDevice.");
					}
				}

			} else if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {

				Log.d(UsbCdcControl2.getTag(manager), "Usb device attached.");
				for (int i = 0; i < UsbCdcControl2.listeners.size(); i++) {
					UsbCdcControl2.listeners.get(i).onUsbAttached();
				}
			} else if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {

				Log.d(UsbCdcControl2.getTag(manager), "Usb device detached.");
				// releaseClient only replaces values of existing keys, which does not change the
				// map's structure, so this iteration can continue.
				for (Map.Entry<Object, Boolean[]> entry : UsbCdcControl2.clientStates.entrySet()) {
					manager.releaseClient(entry.getKey());
				}
				for (int i = 0; i < UsbCdcControl2.listeners.size(); i++) {
					UsbCdcControl2.listeners.get(i).onUsbDetached();
				}
			}
		}

		// Runs for every broadcast so the control's device follows the current USB device list,
		// including after a detach.
		UsbCdcControl2.refreshDevice(manager);
	}
}
