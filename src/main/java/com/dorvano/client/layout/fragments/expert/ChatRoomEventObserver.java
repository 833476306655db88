/*
 * Receives manager callbacks for a target object given at construction. It passes each event on
 * through the inherited v call as a ModeAction built from the user ID and a fixed code: 2 for a
 * channel change and 1 for a removed message.
 */
package com.dorvano.client.layout.fragments.expert;

import androidx.annotation.NonNull;

import com.syvonia.jfkit.utilities.BaseObserver;
import com.dorvano.core.managers.ManagerListener3;
import app.callbacks.ModeAction;

/**
 * Manager listener that relays chat room events.
 */
public final class ChatRoomEventObserver extends BaseObserver
        implements ManagerListener3
{
public ChatRoomEventObserver(final Object target)
{
    super(target);
}

@Override
public final void onChannelChanged(@NonNull final String userID)
{
    v(new ModeAction(userID, 2),
            null);
}

@Override
public final void onMessageRemoved(@NonNull final String userID)
{
    v(new ModeAction(userID, 1),
            null);
}
}
