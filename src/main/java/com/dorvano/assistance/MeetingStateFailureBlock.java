/*
 * Handles a failed meeting start or stop for the owning handler, chosen by kind, while holding the
 * handler's lock.
 */
package com.dorvano.assistance;

import app.callbacks.AppLog;

import com.syvonia.jfkit.data.Blocks;

public final class MeetingStateFailureBlock implements Blocks.FailureBlock {

	public final MeetingHandler owner;
	public final int kind;

	public MeetingStateFailureBlock(MeetingHandler application, int kind) {
		this.kind = kind;
		owner = application;
	}

	@Override
	public void i(Throwable error) {
		synchronized (owner) {
			// Kind 0 only logs and reports onMeetingStopFailed. Other kinds also set the state to
			// MEETING_STOPPED before reporting onMeetingStartFailed. A null listener ends the call
			// after the log or state change.
			switch (kind) {
				case 0:
					AppLog.errorTagged(owner, "Failed to stop Meeting session.");
					MeetingCallbacks callbacks = owner.getListener();
					if (callbacks == null) {
						return;
					}
					callbacks.onMeetingStopFailed();
					return;

				default:
					AppLog.errorTagged(owner, "Failed to start Meeting session.");
					owner.setState(MeetingState.MEETING_STOPPED);
					callbacks = owner.getListener();
					if (callbacks == null) {
						return;
					}
					callbacks.onMeetingStartFailed();
			}
		}
	}
}
