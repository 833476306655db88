package com.dorvano.network.socket;

/**
 * KeyedName provides a basic interface for a name together with a key.
 */
public interface KeyedName
{
	/**
	 * Returns the key that identifies this name.
	 */
	String getKey();
	String getName();
}
