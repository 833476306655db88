package com.dorvano.client.layout.fragments.expert;

import callbacks.ObserverBlock;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.ManagerListener3;
import com.syvonia.jfkit.utilities.BaseObserver;
import dispatch.DispatchBlock;

import java.util.List;

/**
 * Managers-Observer that forwards session changes and channel list updates.
 */
public final class ChatChannelsObserver extends BaseObserver implements ManagerListener3 {
    /**
     * Each callback wraps its argument in a block and hands it to v with null; kinds 23 and 2
     * select what runs.
     */
    public ChatChannelsObserver(Object owner) {
        super(owner);
    }

    @Override
    public final void onSessionChanged(ExpertCoreManager manager) {
        v(new DispatchBlock(23, manager), null);
    }

    @Override
    public final void onListsLoaded(List list) {
        v(new ObserverBlock(2, list), null);
    }
}
