/*
 * Callbacks for meeting errors, messages, start and stop failures, and clearing.
 */
package com.dorvano.assistance;

public interface MeetingCallbacks {

	void onError(Throwable ex);

	void onMessage(String message);

	void onMeetingStartFailed();

	void onMeetingStopFailed();

	void onCleared();
}
