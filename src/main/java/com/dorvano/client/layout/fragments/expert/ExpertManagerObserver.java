/*
 * Turns the three manager callbacks into ModeAction values, each carrying its payload string and a
 * kind of its own (channel change 4, removed message 3, reported error 5), and passes each to v
 * with null.
 */
package com.dorvano.client.layout.fragments.expert;

import app.callbacks.ModeAction;
import com.dorvano.core.managers.ManagerListener3;
import com.syvonia.jfkit.utilities.BaseObserver;

public final class ExpertManagerObserver extends BaseObserver implements ManagerListener3 {

    @Override
    public final void onChannelChanged(String channelId) {
        v(new ModeAction(channelId, 4),
          null);
    }

    @Override
    public final void onMessageRemoved(String messageId) {
        v(new ModeAction(messageId, 3),
          null);
    }

    @Override
    public final void onErrorReported(String error) {
        v(new ModeAction(error, 5),
          null);
    }


    public ExpertManagerObserver(Object fragment) {
        super(fragment);
    }
}
