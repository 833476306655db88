package com.epson.moverio.hardware.usb;

import android.os.Handler;

import java.io.File;
import java.util.TimerTask;

public class FileTimerTask extends TimerTask {
	public final CameraHost manager;
	public final File file;

	/**
	 * Constructor.
	 *
	 * @param manager  the {@link CameraHost} instance
	 * @param file     the {@link File} instance
	 */
	public FileTimerTask(CameraHost manager, File file) {
		this.manager = manager;
		this.file = file;
	}

	@Override
	public void run() {
		// Timer threads are not the main thread, so the close check is posted to the main looper
		// to run there.
		new Handler(CameraHost.getContext(manager).getMainLooper()).post(new IdleCloseTask(this));
	}
}
