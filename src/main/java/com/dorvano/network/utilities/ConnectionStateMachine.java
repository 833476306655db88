package com.dorvano.network.utilities;

import com.syvonia.jfkit.core.StateMachine;

/**
 * Maps ConnectionState and ConnectionTransition codes to labels and to related state codes.
 * Integer.MAX_VALUE stands for an unknown code throughout.
 */
public final class ConnectionStateMachine extends StateMachine
{
	// MARK: Constructor

	public ConnectionStateMachine(int initialState, Delegate delegate)
	{
		super(initialState, delegate);
	}

	// MARK: Requestor Methods

	@Override
	public final String g(int code)
	{
		// Declare the result.
		String result = null;

		// Determine if this code is a connection state.
		ConnectionState state = ConnectionState.fromCode(code);

		// Only state codes 1 to 3 have labels. Integer.MAX_VALUE reads as NotAvailable and any
		// other code gives null.
		if (state != null)
		{
			// Get the name for the code.
			result = state.getLabel();
		}
		else if (code == Integer.MAX_VALUE)
		{
			result = "NotAvailable";
		}

		// Return the result.
		return (result);
	}

	/**
	 * Transition codes 1 to 5 have labels, 0 reads as None, Integer.MAX_VALUE as NotAvailable, and
	 * anything else gives null.
	 */
	@Override
	public final String h(int code)
	{
		// Declare the result.
		String result = null;

		// Determine if this code is a transition state.
		ConnectionTransition transition = ConnectionTransition.fromCode(code);

		if (transition != null)
		{
			// Get the name for the code.
			result = transition.getLabel();
		}
		else if (code == 0)
		{
			result = "None";
		}
		else if (code == Integer.MAX_VALUE)
		{
			result = "NotAvailable";
		}

		// Return the result.
		return (result);
	}

	// MARK: StateMachine Overrides

	@Override
	public final String l()
	{
		return ("ConnectionMachine.Engine");
	}

	/**
	 * Maps CONNECTING and RECONNECTING_FROM_CONNECTION_FAILED to CONNECTION_FAILED (2), both
	 * disconnects to DISCONNECTED (3), and RECONNECTING_FROM_CONNECTED to CONNECTED (1).
	 */
	@Override
	public final int i(int transition)
	{
		// Declare the result.
		int result = Integer.MAX_VALUE;

		// Determine if this code is a transition state.
		ConnectionTransition compareValue = ConnectionTransition.fromCode(transition);

		if (compareValue != null)
		{
			switch (compareValue)
			{
				case CONNECTING:
					result = ConnectionState.CONNECTION_FAILED.getCode();
					break;
				case DISCONNECTING_FROM_CONNECTED:
				case DISCONNECTING_FROM_CONNECTION_FAILED:
					result = ConnectionState.DISCONNECTED.getCode();
					break;
				case RECONNECTING_FROM_CONNECTED:
					result = ConnectionState.CONNECTED.getCode();
					break;
				case RECONNECTING_FROM_CONNECTION_FAILED:
					result = ConnectionState.CONNECTION_FAILED.getCode();
					break;
			}
		}

		// Return the result.
		return (result);
	}

	/**
	 * Every connect or reconnect maps to CONNECTED (1) and every disconnect to DISCONNECTED (3).
	 * Unknown codes give Integer.MAX_VALUE.
	 */
	@Override
	public final int j(int transition)
	{
		// Declare the result.
		int result = Integer.MAX_VALUE;

		// Determine if this code is a transition state.
		ConnectionTransition compareValue = ConnectionTransition.fromCode(transition);

		if (compareValue != null)
		{
			switch (compareValue)
			{
				case CONNECTING:
				case RECONNECTING_FROM_CONNECTED:
				case RECONNECTING_FROM_CONNECTION_FAILED:
					result = ConnectionState.CONNECTED.getCode();
					break;
				case DISCONNECTING_FROM_CONNECTED:
				case DISCONNECTING_FROM_CONNECTION_FAILED:
					result = ConnectionState.DISCONNECTED.getCode();
					break;
			}
		}

		// Return the result.
		return (result);
	}

	/**
	 * Each transition maps to the state in its name's from clause, and CONNECTING maps to
	 * DISCONNECTED (3). For example, DISCONNECTING_FROM_CONNECTED gives CONNECTED (1).
	 */
	@Override
	public final int k(int transition)
	{
		// Declare the result.
		int result = Integer.MAX_VALUE;

		// Determine if this code is a transition state.
		ConnectionTransition compareValue = ConnectionTransition.fromCode(transition);

		if (compareValue != null)
		{
			switch (compareValue)
			{
				case CONNECTING:
					result = ConnectionState.DISCONNECTED.getCode();
					break;
				case DISCONNECTING_FROM_CONNECTED:
				case RECONNECTING_FROM_CONNECTED:
					result = ConnectionState.CONNECTED.getCode();
					break;
				case DISCONNECTING_FROM_CONNECTION_FAILED:
				case RECONNECTING_FROM_CONNECTION_FAILED:
					result = ConnectionState.CONNECTION_FAILED.getCode();
					break;
			}
		}

		// Return the result.
		return (result);
	}
}
