package com.dorvano.network.utilities;

import androidx.annotation.Nullable;

/**
 * ConnectionTransition provides the transitions between connection states.
 */
public enum ConnectionTransition
{
	// MARK: Enumerators

	CONNECTING("Connecting"),
	/**
	 * Codes follow declaration order from 1, so CONNECTING = 1 up to
	 * RECONNECTING_FROM_CONNECTION_FAILED = 5. They overlap the ConnectionState codes, so a code
	 * means nothing without knowing which enum it belongs to.
	 */
	DISCONNECTING_FROM_CONNECTED("Disconnecting (from connected)"),
	DISCONNECTING_FROM_CONNECTION_FAILED("Disconnecting (from connection failed)"),
	RECONNECTING_FROM_CONNECTED("Reconnecting (from connected)"),
	RECONNECTING_FROM_CONNECTION_FAILED("Reconnecting (from connection failed)");

	// MARK: Static Methods

	@Nullable
	public static ConnectionTransition fromCode(int code)
	{
		// Declare the results.
		ConnectionTransition result = null;

		// Get the values for this class.
		ConnectionTransition[] values = ConnectionTransition.values();

		if ((values != null) && (values.length > 0))
		{
			for (ConnectionTransition transition : values)
			{
				// Unknown codes, including 0, return null.
				if (transition.code == code)
				{
					result = transition;
					break;
				}
			}
		}

		// Return the result.
		return (result);
	}

	// MARK: Constructor

	ConnectionTransition(String label)
	{
		// Initialize the instance.
		this.label = label;
	}

	// MARK: Public Methods

	@Nullable
	public final String getLabel()
	{
		return (this.label);
	}

	public final int getCode()
	{
		return (this.code);
	}

	// MARK: Private Properties

	private final String label;
	private int code;

	// MARK: Static Initializers

	static
	{
		// Set up the basic connection state codes.
		int i = 1;

		for (ConnectionTransition current : ConnectionTransition.values())
		{
			current.code = i++;
		}
	}
}
