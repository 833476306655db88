/*
 * Posted by FileTimerTask to the main looper, it decides there whether the host's device should be
 * closed.
 */
package com.epson.moverio.hardware.usb;

public class IdleCloseTask implements Runnable {

	public final FileTimerTask task;

	/**
	 * Constructor.
	 *
	 * @param task  the {@link FileTimerTask} instance
	 */
	public IdleCloseTask(FileTimerTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		// 2*60*60*1000 is 7,200,000 ms, two hours: it closes when the file check holds or idle
		// time exceeds that.
		if (CameraHost.isFileOpen(task.manager, task.file) || 2*60*60*1000 < System.currentTimeMillis() - CameraHost.getLastAccessTime(task.manager)) {
			task.manager.closeDevice(false);
		}
	}
}
