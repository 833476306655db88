/*
 * Process-wide relay, created lazily through a synchronized Lazy, that passes incoming assistance
 * messages and remote session events to a single registered listener. Messages sent while no
 * listener is set are queued and replayed in order when a listener is registered. Remote close,
 * pause and meeting events are dropped while there is no listener. A listener unregisters through
 * resetMessageListAndListenerIfNeeded, which also discards any queued messages.
 */
package com.dorvano.core.utilities;

import com.dorvano.data.AssistanceIncomingMessage;
import com.syvonia.jfkit.utilities.Lazy;

import java.util.ArrayList;
import java.util.List;

public class MessageHandler {

    private static final Lazy<MessageHandler> _sharedInstance = Lazy.newSynchronizedInstance(MessageHandler::new);

    /**
     * Pending messages in arrival order; the list is filled only while messageListener is null.
     */
    private List<AssistanceIncomingMessage> messageList = new ArrayList<>();
    private MsgInterface                            messageListener;

    public void sendMessage(AssistanceIncomingMessage msg) {

        if(messageListener != null) {
            messageListener.onMessage(msg);
        }
        else {
            // Adding at index size appends at the end, which keeps arrival order for the replay.
            messageList.add(messageList.size(), msg);
        }
    }

    public void remoteClose(boolean normalClose) {

        if(messageListener != null) {
            messageListener.onRemoteClose(normalClose);
        }
    }

    public void remotePause() {

        if(messageListener != null) {
            messageListener.onRemotePause();
        }
    }

    public void remoteMeetingStarted(String url) {

        if(messageListener != null) {
            messageListener.onRemoteMeetingStarted(url);
        }
    }

    public void remoteMeetingStopped() {

        if(messageListener != null) {
            messageListener.onRemoteMeetingStopped();
        }
    }

    public void resetMessageList() {
        messageList = new ArrayList<>();
    }

    public void setMessageListener(MsgInterface messageListener) {
        // Replays queued messages in order before storing the listener. It takes the queue in batches
        // until it is empty, so messages sent during replay are delivered as well.
        while (!messageList.isEmpty()) {
            List<AssistanceIncomingMessage> pending = messageList;
            messageList = new ArrayList<>();
            for (AssistanceIncomingMessage it : pending) {
                messageListener.onMessage(it);
            }
        }
        this.messageListener = messageListener;
    }

    public void resetMessageListAndListenerIfNeeded(MsgInterface mi) {
        // The listener is compared by identity, so a listener that has already been replaced
        // cannot clear its successor or the queue.
        if (messageListener == mi) {
            messageList.clear();
            messageListener = null;
        }
    }

    public static MessageHandler getSharedInstance() {
        return _sharedInstance.get();
    }

    public interface MsgInterface {
        void onMessage(AssistanceIncomingMessage msg);
        void onRemoteClose(boolean normalClose);
        void onRemotePause();
        void onRemoteMeetingStarted(String url);
        void onRemoteMeetingStopped();
    }
}
