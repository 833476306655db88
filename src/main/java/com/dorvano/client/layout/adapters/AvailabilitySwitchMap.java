package com.dorvano.client.layout.adapters;

import com.dorvano.data.AvailabilityStatus;

/**
 * Array indexed by status ordinal. Statuses not listed keep 0.
 */
public abstract class AvailabilitySwitchMap
{
	// Maps availability statuses to switch case indexes.
	static final int[] $SwitchMap$com$acty$data$AvailabilityStatus = new int[AvailabilityStatus.values().length];

	static {
		// A status missing at run time is skipped instead of stopping class loading.
		try {
			$SwitchMap$com$acty$data$AvailabilityStatus[AvailabilityStatus.BUSY.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$acty$data$AvailabilityStatus[AvailabilityStatus.ONLINE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
	}
}
