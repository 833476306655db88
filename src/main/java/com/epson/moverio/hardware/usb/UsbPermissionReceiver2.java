/*
 * Handles USB broadcasts for one CameraHost, dropping intents for untracked devices. On the
 * permission action it checks the shared device flags. If no camera-package entry is open, it only
 * reports the grant result to every registered callback. Otherwise it clears pending state,
 * initializes the UVC device when the pending device holds permission, promotes the flags, and
 * then reports results. Attach and detach intents go to every listener, and detach first marks
 * every device entry.
 */
package com.epson.moverio.hardware.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.epson.moverio.util.PermissionGrantResultCallback;

import java.util.Map;

public class UsbPermissionReceiver2 extends BroadcastReceiver {
	public final CameraHost manager;

	/**
	 * Constructor.
	 *
	 * @param manager  the {@link CameraHost} instance
	 */
	public UsbPermissionReceiver2(CameraHost manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		final String request_permission_type = intent.getStringExtra("request_permission_type");

		// Runs before the tracking check, so every broadcast triggers the state check, even one
		// that is then ignored.
		CameraHost.checkState(manager);

		UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		// Untracked devices return here, so no callback or listener hears about them.
		if(!CameraHost.isTracked(manager, device)) {
			return;
		}

		if("com.android.example.USB_PERMISSION".equals(action)) {
			Log.d(CameraHost.getLogTag(manager), "Usb permission check.");

			// Confirm whether all devices are closed.
			boolean is_closed_all_devices = true;
			// Starts true, so an empty map or one without camera-package keys counts as all
			// closed.
			for(Map.Entry<Object, Boolean[]> entry : CameraHost.devices.entrySet()) {
				if(entry.getKey().getClass().getPackage().getName().equals("com.epson.moverio.hardware.camera")) {
					// An entry counts as open when exactly one of its two flags is set. For
					// example, [true,false] or [false,true] is open, while [true,true] or
					// [false,false] is closed.
					if((entry.getValue()[0].booleanValue() && !entry.getValue()[1].booleanValue())
							|| (!entry.getValue()[0].booleanValue() && entry.getValue()[1].booleanValue())
							) {
						is_closed_all_devices = false;
					}
				}
			}
			if(is_closed_all_devices) {
				Log.w(CameraHost.getLogTag(manager), "Already closed. Therefore, do not execute the initialization process.");
				for(Map.Entry<Object, PermissionGrantResultCallback> entry : CameraHost.permissionCallbacks.entrySet()) {
					// A missing grant extra defaults to false, so the callback gets -1; a granted
					// permission gets 0.
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						entry.getValue().onPermissionGrantResult("com.android.example.USB_PERMISSION", 0);
					}
					else {
						entry.getValue().onPermissionGrantResult("com.android.example.USB_PERMISSION", -1);
					}
				}
				return;
			}

			// we init the device.
			CameraHost.clearPending(manager);

			// A mismatched request type is only logged, and initialization still proceeds.
			if(!"uvc".equals(request_permission_type)) {
				Log.w(CameraHost.getLogTag(manager), "This device is uvc. But request permission type is "+request_permission_type+".");
			}

			// Both a non-null pending device and a held permission are required; otherwise
			// initialization is skipped, but callbacks still fire below.
			if(CameraHost.getPendingDevice(manager) != null && CameraHost.getUsbManager(manager).hasPermission(CameraHost.getPendingDevice(manager))) {
				// we have permission, now let's do our thing
				if (!manager.initUvcDevice()) {
					Log.e(CameraHost.getLogTag(manager), "Failure initUvcDevice.");
				}
				else {
					// After a successful init, each entry with flag [1] set moves to [0]. For
					// example, [false,true] becomes [true,false].
					for (Map.Entry<Object, Boolean[]> entry : CameraHost.devices.entrySet()) {
						if (entry.getValue()[1]) {
							entry.getValue()[0] = true;
							entry.getValue()[1] = false;
						}
					}
				}
			}

			// Callbacks are notified whether initialization succeeded, failed or was skipped.
			for(Map.Entry<Object, PermissionGrantResultCallback> entry : CameraHost.permissionCallbacks.entrySet()) {
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
					entry.getValue().onPermissionGrantResult("com.android.example.USB_PERMISSION", 0);
				}
				else {
					entry.getValue().onPermissionGrantResult("com.android.example.USB_PERMISSION", -1);
				}
			}
		}
		else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action))	// on Attached
		{
			Log.d(CameraHost.getLogTag(manager), "Usb device attached.");
			for(int i=0; i< CameraHost.listeners.size(); i++)
			{
				CameraHost.listeners.get(i).onAttached();
			}
		}
		else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))	// on Detached
		{
			Log.d(CameraHost.getLogTag(manager), "Usb device detached.");
			// Every entry is updated with true before listeners learn of the detach.
			for (Map.Entry<Object, Boolean[]> entry : CameraHost.devices.entrySet()) {
				manager.updateDevice(entry.getKey(), true);
			}

			for(int i=0; i< CameraHost.listeners.size(); i++)
			{
				CameraHost.listeners.get(i).onDetached();
			}
		}
	}

}
