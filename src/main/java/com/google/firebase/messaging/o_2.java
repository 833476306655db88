package com.google.firebase.messaging;

import app.auth.ConnectFailureBlock;
import app.auth.ExpertNetworkListener;
import app.auth.NetworkManager;
import app.auth.PersistTask;
import app.callbacks.LogTagSupplier;
import app.dispatch.ConnectTask;
import app.ui.callbacks.ActionBlock;

import com.dorvano.client.application.ApplicationCallback;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatRoomMessageReceivedData;
import com.dorvano.persistence.ChatChannelsStore;
import com.dorvano.data.KeyValuePair;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

/**
 * The app's own network-manager steps that the shrinker had placed in this package; the executor
 * runs them on its manager. Kind 5 stores a received chat-channel message, kind 9 connects and kind 8 disconnects the socket; kinds 7 and 6 hand
 * a received or updated chat-room message to the manager's listener with the task that
 * acknowledges it. As a failure block, kind 12 hands the error of copying picked content (uri, file)
 * to its ConnectTask.
 */
public final class o_2 implements Executor.ExecutorBlock<NetworkManager>, Blocks.FailureBlock {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public o_2(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void a_4(NetworkManager manager) {
        switch (kind) {
            case 5:
                // ExpertNetworkManager CHAT_MESSAGE_RECEIVED: the channel message is stored, then its
                // id acknowledged through the expert client (PersistTask 0).
                ChatChannelsStore.saveMessageAsync((ChatMessage) first, new PersistTask((String) second, (Executor) third, 0));
                return;
            case 6: {
                ExpertNetworkListener listener = manager.getOwner();
                if (listener != null) {
                    listener.onRequest(manager, (KeyValuePair) first, new PersistTask((String) second, (Executor) third, 1));
                }
                return;
            }
            case 7: {
                ExpertNetworkListener listener = manager.getOwner();
                if (listener != null) {
                    listener.onNotify(manager, (ChatRoomMessageReceivedData) first, new PersistTask((String) second, (Executor) third, 1));
                }
                return;
            }
            case 8:
                NetworkManager.disconnectWithCallback((LogTagSupplier) first, (ApplicationCallback) second, (ActionBlock) third, manager);
                return;
            case 9:
                NetworkManager.connectWithCallback((LogTagSupplier) first, (Blocks.SimpleCompletion) second, (ConnectFailureBlock) third, manager);
                return;
            default:
        }
    }

    @Override
    public void i(Throwable error) {
        if (kind == 12) {
            ((ConnectTask) third).a_4(error);
        }
    }
}
