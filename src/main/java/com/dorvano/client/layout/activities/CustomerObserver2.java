/*
 * Forwards each sync change to the inherited BaseObserver v method as a FlagCallback holding the
 * flag and case 3, with a null second argument.
 */
package com.dorvano.client.layout.activities;

import com.syvonia.jfkit.utilities.BaseObserver;

import app.callback2.FlagCallback;
import com.dorvano.persistence.ChatChannelsListener;

public final class CustomerObserver2 extends BaseObserver implements ChatChannelsListener
{

    @Override
    public final void onSyncChanged(boolean statusChanged)
    {
        v(new FlagCallback(statusChanged, 3), null);
    }

    public CustomerObserver2(Object object)
    {
        super(object);
    }
}
