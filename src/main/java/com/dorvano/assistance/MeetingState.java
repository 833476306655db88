/*
 * Meeting lifecycle states, including two transitions between on and off.
 */
package com.dorvano.assistance;

public enum MeetingState {
	MEETING_NONE,
	MEETING_STARTED,
	MEETING_STARTING,
	MEETING_STOPPED,
	MEETING_TRANSITION_OFF_ON,
	MEETING_TRANSITION_ON_OFF
}
