/*
 * Abstract BaseObserver subclass whose constructor only passes its owner through to the
 * superclass.
 */
package com.dorvano.network.utilities;

import com.syvonia.jfkit.utilities.BaseObserver;

public abstract class NetworkObserver extends BaseObserver
{
	public NetworkObserver(Object owner)
	{
		super(owner);
	}
}
