/*
 * Immutable pairing of a ServiceConnectionManager with an int kind. Both are set once in the
 * constructor, and the kind is stored without any range check.
 */
package com.dorvano.network.utilities;

import androidx.annotation.NonNull;

public final class StateHolder
{
	// ==================================================================================================================
	// MARK: Public Properties

	public final int kind;
	public final ServiceConnectionManager holder;

	// ==================================================================================================================
	// MARK: Constructor

	public StateHolder(@NonNull ServiceConnectionManager holder, int kind)
	{
		super();

		// Initialize the instance.
		this.kind = kind;
		this.holder = holder;
	}
}
