/*
 * Keeps one CameraManager2 over a shared UsbDeviceManager. getInstance builds or reuses that
 * manager and registers AUDIO, and open creates at most one CameraSession. close shuts the USB
 * host and then stops and drops the session's stream.
 */
package com.epson.moverio.library;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.usb.UsbManager;

import com.epson.moverio.library.usb.StreamType;
import com.epson.moverio.library.usb.UsbDeviceHandle;
import com.epson.moverio.library.usb.UsbDeviceManager;
import com.epson.moverio.library.usb.UsbErrorCode;
import com.epson.moverio.library.usb.UsbException;
import com.epson.moverio.library.usb.UsbFormatUtils;
import com.epson.moverio.library.usb.UsbJNI;

public class CameraManager2 {
	/** The instance. */
	public static CameraManager2 instance;
	/** Whether this instance is initialized. */
	public static boolean initialized = false;

	/** The open session. */
	public CameraSession session;
	/**
	 * Provides access to the USB host.
	 */
	public UsbDeviceManager usbHost = null;

	/**
	 * Closes connection to usb device.
	 */
	public void close() {
		usbHost.close();

		// The stream is stopped only for a started session; the session is dropped either way, so
		// a later open makes a new one.
		if (session != null) {
			if (session.started) {
				session.started = false;
				if (session.audioStream != null) {
					session.audioStream.stop();
					session.audioStream.units = null;
				}
			}
			session = null;
		}
	}

	/**
	 * Called before the instance is garbage collected.
	 */
	@Override
	public void finalize() {
		close();
	}

	/**
	 * Constructor.
	 */
	public CameraManager2() {
		// Native resources are released only when the static initialized flag is true.
		if (!initialized) {
			return;
		}

		UsbFormatUtils.releaseNative();
	}

	public static CameraManager2 getInstance(Context context) throws LibraryException {
		// Later calls return the cached instance and ignore their context argument.
		if (instance != null) {
			return instance;
		}
		try {
			UsbDeviceManager usbHost_ = UsbDeviceManager.instance;

			// JNI setup and the UsbManager lookup happen only when no shared UsbDeviceManager
			// exists yet; a missing USB service becomes USB_SERVICE_NOT_AVAILABLE.
			if (usbHost_ == null) {
				UsbJNI.initialize(UsbJNI.n001(context));
				UsbManager manager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
				if (manager == null) {
					throw new UsbException(UsbErrorCode.USB_SERVICE_NOT_AVAILABLE);
				}
				usbHost_ = UsbDeviceManager.instance = new UsbDeviceManager(context, manager, false);
			}
			usbHost_.supportedTypes.add(StreamType.AUDIO);

			instance = new CameraManager2();
			instance.usbHost = usbHost_;
			return instance;
		} catch (
				UsbException e) {
			throw new LibraryException(e);
		}
	}

	/**
	 * Opens the USB device.
	 *
	 */
	public CameraSession open(ContextWrapper activity, long timeoutInMillis) throws LibraryException {
		// An existing session is returned as is, so the activity and timeout are then unused.
		if (session != null)
			return session;
		UsbDeviceHandle device;
		try {
			// If opening fails, the UsbException is wrapped and session stays null.
			device = usbHost.open(activity, timeoutInMillis, new CameraEventListener(this));
		} catch (UsbException e) {
			throw new LibraryException(e);
		}
		session = new CameraSession(device);
		// Marking it started makes close stop its stream later.
		session.started = true;
		return session;
	}
}
