/*
 * Expert-side socket controller: it pairs an ExpertSocketEmitter with a
 * CustomerExpertSocketReceiver of kind 1, which, seeing an ExpertSocketController owner, picks
 * expert event types and ResponseParser handlers.
 */
package com.dorvano.network.socket;

import android.net.Uri;

public final class ExpertSocketController
        extends AbstractSocketController
{
    public ExpertSocketController(final Uri uri)
    {
        super(uri);
    }

    // region Factory
    @Override
    public final SocketEmitter createHandler()
    {
        return new ExpertSocketEmitter(this);
    }

    @Override
    public final SocketManager2 createStateHandler()
    {
        return new CustomerExpertSocketReceiver(this, 1);
    }
    // endregion Factory

    @Override
    public final String getLogTagPrefix()
    {
        return "ExpertSocketController";
    }
}
