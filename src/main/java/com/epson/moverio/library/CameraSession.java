/*
 * Binds a device handle to a CameraControl built from its video interface; started is set and
 * cleared by CameraManager2.
 */
package com.epson.moverio.library;

import com.epson.moverio.library.usb.StreamType;
import com.epson.moverio.library.usb.UsbDeviceHandle;
import com.epson.moverio.library.usb.UsbInterfaceStream;
import com.epson.moverio.library.usb.UvcVideoStream;

public class CameraSession {
	public UsbDeviceHandle usbDevice;
	public CameraControl audioStream;

	public boolean started = false;

	public CameraSession(final UsbDeviceHandle device) {
		usbDevice = device;
		// Each VIDEO stream replaces the previous control, so the last one wins; with none,
		// audioStream stays null.
		for (UsbInterfaceStream stream : device.interfaces) {
			if (stream.getType().equals(StreamType.VIDEO))
				audioStream = new CameraControl(this, (UvcVideoStream) stream);
		}
	}

}
