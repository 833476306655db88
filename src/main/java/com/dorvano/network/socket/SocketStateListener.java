package com.dorvano.network.socket;

/**
 * SocketStateListener represents an observer interface allowing external entities to be notified of state changes
 * that occur over a connection to a backend.
 */
public interface SocketStateListener
{
	/**
	 * Called when a controller is attached, with its connection state at that moment.
	 */
	void onClientAttached(final AbstractSocketController controller, boolean connected);
	/**
	 * Called whenever the connected state changes.
	 */
	void onStateChanged(boolean connected);
}
