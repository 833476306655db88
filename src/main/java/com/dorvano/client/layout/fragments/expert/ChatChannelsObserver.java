package com.dorvano.client.layout.fragments.expert;

import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.ManagerListener3;
import com.syvonia.jfkit.utilities.BaseObserver;
import app.dispatch.CallbackDispatcher;

import java.util.List;

/**
 * Managers-Observer that forwards session changes and channel list updates.
 */
public final class ChatChannelsObserver extends BaseObserver implements ManagerListener3 {
    /**
     * Each callback wraps its argument in a block and hands it to v with null: the dispatcher's kind 23
     * for a new session, the loaded channel lists on the UI thread.
     */
    public ChatChannelsObserver(Object owner) {
        super(owner);
    }

    @Override
    public final void onSessionChanged(ExpertCoreManager manager) {
        v(new CallbackDispatcher(23, manager), null);
    }

    /** A channel that the expert was invited to, kicked from or that went (CHAT_CHANNEL_CHANGED): the list is asked again. */
    @Override
    public final void onMessageRemoved(String channelId) {
        v(fragment -> ((ExpertChatChannelsFragment) fragment).fetchChannels(), null);
    }

    @Override
    public final void onListsLoaded(List list) {
        v(fragment -> {
            final ExpertChatChannelsFragment channels = (ExpertChatChannelsFragment) fragment;
            channels.runOnUiThread(new ChannelTask(channels, list, 3));
        }, null);
    }
}
