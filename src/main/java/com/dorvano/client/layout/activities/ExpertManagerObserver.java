/*
 * Receives expert manager events as a ManagerListener3 and turns each into an execution block
 * passed to the inherited v method with a null second argument. Status and session changes become
 * TaggedBlocks with tags 11 and 12. Operator and list updates share ExpertListExecutionBlock, told
 * apart by kinds 0 and 1.
 */
package com.dorvano.client.layout.activities;

import com.syvonia.jfkit.utilities.BaseObserver;

import java.util.List;

import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.ManagerListener3;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ProfileInfo;

import app.callback2.FlagCallback;

public final class ExpertManagerObserver extends BaseObserver implements ManagerListener3 {

    public ExpertManagerObserver(Object target) {
        super(target);
    }

    @Override
    public final void onStatusChanged(ProfileInfo info) {
        v(new TaggedBlock(11, info), null);
    }

    @Override
    public final void onOperatorsUpdated(List operators) {
        // Operators use kind 0 and the lists callback uses kind 1 of the same block class, so
        // those kind numbers must stay distinct.
        v(new ExpertListExecutionBlock(0, operators), null);
    }

    @Override
    public final void onListsLoaded(List lists) {
        v(new ExpertListExecutionBlock(1, lists), null);
    }

    @Override
    public final void onMessageReceived(
            ServerConnectionManager manager,
            ChatRoomMessage message,
            String subject,
            boolean isRead) {
        // Only the message is forwarded. The manager, subject and read flag are dropped here.
        v(new ActivityExecutionBlock(message, 4), null);
    }

    @Override
    public final void onSessionChanged(ExpertCoreManager expertCoreManager) {
        v(new TaggedBlock(12, expertCoreManager), null);
    }

    @Override
    public final void onOnlineChanged(ServerConnectionManager manager, boolean isOnline) {
        // Only the online flag is kept, wrapped in a FlagCallback of kind 4.
        v(new FlagCallback(isOnline, 4), null);
    }
}
