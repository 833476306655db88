package com.epson.moverio.library;

import com.epson.moverio.library.usb.UsbDeviceManager;

/**
 * {@link UsbDeviceManager.SearchOptions} passed when opening the device.
 *
 */
public class CameraEventListener implements UsbDeviceManager.SearchOptions {
	/**
	 * Constructor.
	 *
	 * @param manager  the {@link CameraManager2} instance
	 */
	public CameraEventListener(CameraManager2 manager) {
	}
}
