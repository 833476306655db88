package com.dorvano.network.utilities;

/**
 * DetailedConnectionState provides more stringent details of the various states a connection may be in.
 */
public enum DetailedConnectionState
{
	// MARK: Enumerators

	CONNECTED("Connected"),
	CONNECTING("Connecting"),
	CONNECTION_FAILED("Connection failed"),
	DISCONNECTED("Disconnected"),
	DISCONNECTING("Disconnecting"),
	RECONNECTING("Reconnecting");

	// MARK: Constructor

	private DetailedConnectionState(String label)
	{
		// Initialize the instance.
		this.label = label;
	}

	// MARK: Private Properties

	private final String label;
	/**
	 * The static block sets this to 1 through 6 in declaration order, so CONNECTED = 1 and
	 * RECONNECTING = 6, and reordering the constants renumbers them.
	 */
	private int code;

	// MARK: Static Initializers

	static
	{
		// Set up the basic connection state codes.
		int i = 1;

		for (DetailedConnectionState state : DetailedConnectionState.values())
		{
			state.code = i++;
		}
	}
}
