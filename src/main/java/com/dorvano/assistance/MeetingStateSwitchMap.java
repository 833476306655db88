/*
 * Lookup table from MeetingState ordinal to case numbers 1 to 5; MEETING_STARTING gets no entry
 * and stays 0.
 */
package com.dorvano.assistance;

public abstract class MeetingStateSwitchMap {

	/**
	 * Sized from MeetingState.values(), so adding a state grows the array and the new state maps
	 * to 0.
	 */
	static final int[] $SwitchMap$com$acty$assistance$MeetingState = new int[MeetingState.values().length];

	static {
		$SwitchMap$com$acty$assistance$MeetingState[MeetingState.MEETING_TRANSITION_ON_OFF.ordinal()] = 1;
		$SwitchMap$com$acty$assistance$MeetingState[MeetingState.MEETING_TRANSITION_OFF_ON.ordinal()] = 2;
		$SwitchMap$com$acty$assistance$MeetingState[MeetingState.MEETING_NONE.ordinal()] = 3;
		$SwitchMap$com$acty$assistance$MeetingState[MeetingState.MEETING_STOPPED.ordinal()] = 4;
		$SwitchMap$com$acty$assistance$MeetingState[MeetingState.MEETING_STARTED.ordinal()] = 5;
	}
}
