/*
 * Wraps UsbAudioRecorder for library clients. start stores the listener and starts the recorder
 * with a UsbEventHandler. That handler casts the listener to CameraHost.PermissionCallback and
 * forwards errors and wrapped buffers to it. stop tears down the recorder's worker thread and
 * releases it.
 */
package com.epson.moverio.library;

import com.epson.moverio.hardware.usb.CameraHost;
import com.epson.moverio.library.usb.UsbAudioRecorder;
import com.epson.moverio.library.usb.UsbException;

public class CameraController {
	public StatusListener listener;
	public UsbAudioRecorder usb;
	public interface StatusListener {
	}

	public class UsbEventHandler implements UsbAudioRecorder.DataListener {
		@Override
		public void onError(Throwable e) {
			// USB error codes are mapped by enum name, and names with no match become
			// UNKNOWN_ERROR.
			if (e instanceof UsbException) {
				LibraryException error = new LibraryException(ErrorCode.fromUsbCode(((UsbException)e).errorCode));
				((CameraHost.PermissionCallback)listener).onError(error);
			} else {
				((CameraHost.PermissionCallback)listener).onError(e);
			}
		}

		@Override
		public void onData(UsbAudioRecorder.AudioBuffer buffer) throws UsbException {
			// wrap the buffer for the listener
			final Request frame = new Request(buffer);
			try {
				((CameraHost.PermissionCallback)listener).onRequest(frame);
			} catch (LibraryException e) {
				// A listener failure goes back to the recorder as a UsbException whose code is
				// mapped by name.
				throw new UsbException(ErrorCode.toUsbCode(e.error));
			}
		}
	}

	public static final class Request {
		public Request(UsbAudioRecorder.AudioBuffer buffer) {
		}
	}

	public CameraController() throws LibraryException {
		try {
			usb = new UsbAudioRecorder();
		} catch (UsbException e) {
			throw new LibraryException(e);
		}
	}

	/**
	 * Starts the USB stream and reports its data to the listener.
	 */
	public void start(int samplingRate, int channels, int bitDepth, StatusListener listener) throws LibraryException {
		try {
			// The listener is assigned before start2, so callbacks fired during startup see it.
			this.listener = listener;
			usb.start2(samplingRate, channels, bitDepth, new UsbEventHandler());
		} catch (UsbException e) {
			throw new LibraryException(e);
		}
	}

	/**
	 * Stops the USB stream.
	 */
	public void stop() {
		UsbAudioRecorder recorder = usb;
		// Flags are cleared before the interrupt, so the worker can exit. join waits for it, and
		// only then is the recorder released.
		recorder.running = false;
		recorder.currentIndex = -1;
		Thread worker = recorder.worker;
		if (worker != null) {
			worker.interrupt();
			try {
				recorder.worker.join();
			} catch (Exception e) {
				// ignored
			}
			recorder.worker = null;
		}
		recorder.release();
	}
}
