/*
 * Runnable that calls onCameraOpened on the callback CameraHost.getCallback returns for its host.
 */
package com.epson.moverio.hardware.usb;

public class CameraOpenedNotifier implements Runnable {

	public final CameraHost host;
	public CameraOpenedNotifier(CameraHost host) {
		this.host = host;
	}

	@Override
	public void run() {
		CameraHost.getCallback(host).onCameraOpened();
	}
}
