/*
 * Builds, once on class load, a table from PresenceStatus ordinals to case numbers: BUSY maps to
 * 1, ONLINE to 2, and every other status stays 0.
 */
package com.dorvano.client.layout.adapters;

import com.dorvano.data.PresenceStatus;

public abstract class AvailabilitySwitchMap
{
	// Maps availability statuses to switch case indexes.
	static final int[] $SwitchMap$com$acty$data$PresenceStatus = new int[PresenceStatus.values().length];

	static {
		try {
			$SwitchMap$com$acty$data$PresenceStatus[PresenceStatus.BUSY.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$acty$data$PresenceStatus[PresenceStatus.ONLINE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
	}
}
