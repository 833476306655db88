/*
 * Logs a meeting start or stop message through the owning handler's listener when the block runs,
 * with the message chosen by kind.
 */
package com.dorvano.assistance;

import app.callbacks.AppLog;

import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.syvonia.jfkit.data.Blocks;

public final class MeetingStateBlock implements Blocks.Block {

	public final MeetingHandler owner;
	public final int kind;

	public MeetingStateBlock(MeetingHandler application, int kind) {
		this.kind = kind;
		owner = application;
	}

	@Override
	public void b() {
		MeetingCallbacks callbacks;
		// Kind 0 logs stopping and every other kind logs starting. The listener is cast to
		// WebRtcActivity, so a listener of another class makes this throw ClassCastException.
		switch (kind) {
			case 0:
				callbacks = owner.getListener();
				if (callbacks != null) {
					AppLog.infoTagged((WebRtcActivity) callbacks, "Meeting stopping.");
				}
				break;

			default:
				callbacks = owner.getListener();
				if (callbacks != null) {
					AppLog.infoTagged((WebRtcActivity) callbacks, "Meeting starting ...");
				}
		}
	}
}
