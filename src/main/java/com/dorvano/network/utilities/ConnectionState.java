package com.dorvano.network.utilities;

import androidx.annotation.Nullable;

/**
 * ConnectionState provides the essential states of a connection.
 */
public enum ConnectionState
{
	/**
	 * The static block assigns codes 1, 2, 3 in declaration order, so reordering the constants
	 * changes every code.
	 */
	CONNECTED("Connected"),
	CONNECTION_FAILED("Connection failed"),
	DISCONNECTED("Disconnected");

	// ------------------------------------------------------------------------------------------------------------------
	// Static Methods

	@Nullable
	public static ConnectionState fromCode(int code)
	{
		// Declare the results.
		ConnectionState result = null;

		// Get the values for this class.
		ConnectionState[] values = ConnectionState.values();

		if ((values != null) && (values.length > 0))
		{
			for (ConnectionState state : values)
			{
				// Returns null for any code without a constant, including 0 and Integer.MAX_VALUE.
				if (state.code == code)
				{
					result = state;
					break;
				}
			}
		}

		// Return the result.
		return (result);
	}

	// ------------------------------------------------------------------------------------------------------------------
	// Property Definitions

	@Nullable private final String label;
	/**
	 * Not final because enum constructors run before the static block that assigns it.
	 */
	private int code;

	// ------------------------------------------------------------------------------------------------------------------
	// Constructor

	ConnectionState(String label)
	{
		// Initialize the instance.
		this.label = label;
	}

	// ------------------------------------------------------------------------------------------------------------------
	// Public Methods

	@Nullable
	public final String getLabel()
	{
		return (this.label);
	}

	public final int getCode()
	{
		return (this.code);
	}

	// ------------------------------------------------------------------------------------------------------------------
	// Static Initializers

	static
	{
		// Set up the basic connection state codes.
		int i = 1;

		for (ConnectionState current : ConnectionState.values())
		{
			// Gives CONNECTED = 1, CONNECTION_FAILED = 2, DISCONNECTED = 3.
			current.code = i++;
		}
	}
}
