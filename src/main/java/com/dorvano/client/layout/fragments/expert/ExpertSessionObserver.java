/*
 * Watches reconnect status on behalf of the host handed to BaseObserver. Only a switch to
 * reconnecting triggers anything, and a switch back is ignored.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.layout.fragments.customer.MultiActionBlock;
import com.dorvano.core.utilities.UserStatusListener;
import com.syvonia.jfkit.utilities.BaseObserver;

public final class ExpertSessionObserver extends BaseObserver implements UserStatusListener
{
	// Public Constructors
	public ExpertSessionObserver(Object host)
	{
		// Initialize the parent class
		super(host);
	}

	///////////////////////////////////////////////////////////////////////////
	// UserStatusListener
	@Override
	public final void onReconnectingChanged(boolean newState)
    {
    	// If the expert is reconnecting...
    	if (newState)
        {
            // Passes a MultiActionBlock built with 8, along with null, to the inherited v.
            this.v(new MultiActionBlock(8), null);
        }
    }
}
