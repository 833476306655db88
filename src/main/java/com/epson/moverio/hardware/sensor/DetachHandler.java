/*
 * Listens for USB state changes for one SensorController: attaching is ignored, and detaching logs
 * a warning and releases that controller through SensorController's static helpers.
 */
package com.epson.moverio.hardware.sensor;

import android.util.Log;

import com.epson.moverio.hardware.usb.UsbDeviceStateCallback;

/**
 * Call back for event of USB detached.<br>
 */
public class DetachHandler
		implements UsbDeviceStateCallback {

	public final SensorController hub;

	/** constructor */
	public DetachHandler(SensorController controller) {
		this.hub = controller;
	}

	@Override
	public void onUsbAttached() {
		// Nothing to do
	}

	@Override
	public void onUsbDetached() {
		// && binds tighter than ||, so this is true when either poll task exists and is not
		// cancelled; if neither is live, the detach is ignored.
		if ((null != SensorController.getPollTask(hub))
				&& (!SensorController.getPollTask(hub).isCancelled())
				|| (null != SensorController.getPollTask2(hub))
						&& (!SensorController.getPollTask2(hub).isCancelled())) {
			Log.w(SensorController.getTag(hub),
					"Detached usb device. Force close all SensorDataListener.");
			SensorController.release(hub);
		}
	}
}
