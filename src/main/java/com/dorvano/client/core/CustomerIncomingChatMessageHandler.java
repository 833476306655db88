/*
 * Delivers incoming chat messages on the customer side and sends text the customer types. A
 * message that arrives while the handler is inactive is wrapped in a kind 0 DeepLinkBlock and kept
 * in pendingBlocks. When setActive(true) is called, for example by onConnectionChanged, the list
 * is copied, cleared and run as one BlockRunner operation. pendingBlocks is also the lock that
 * guards active, so queuing a message and flushing the queue cannot interleave.
 */
package com.dorvano.client.core;

import android.text.TextUtils;

import com.dorvano.data.Company;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Expert;
import com.dorvano.data.AgreementData;
import com.dorvano.data.StringPair;
import com.dorvano.client.application.UiActionDispatcher;
import com.dorvano.core.utilities.UserStatusListener;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.syvonia.jfkit.core.operations.BlockOperation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Lazy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class CustomerIncomingChatMessageHandler extends MessageNotifier implements UserStatusListener {
    /**
     * Read and written only while the pendingBlocks lock is held.
     */
    private boolean active;
    private static final Lazy<CustomerIncomingChatMessageHandler> instance;
    private final List<Blocks.Block> pendingBlocks = new ArrayList<>();

    static {
        instance = Lazy.c(new UiActionDispatcher(2));
    }

    @Override
    public final String getLogTagPrefix() {
        return "CustomerIncomingChatMessageHandler";
    }

    public static CustomerIncomingChatMessageHandler getInstance() {
        return (CustomerIncomingChatMessageHandler) instance.a();
    }

    public final void setActive(boolean active) {
        List<Blocks.Block> pendingBlocks = this.pendingBlocks;
        synchronized (pendingBlocks) {
            // Repeating the current state does nothing, so a second setActive(true) never flushes
            // twice. Going inactive only clears the flag and leaves queued blocks for the next
            // activation.
            if (this.active == active) {
                return;
            }
            this.active = active;
            if (!active) {
                return;
            }
            // Runs the blocks that were queued while inactive.
            ArrayList<Blocks.Block> blocks = new ArrayList<>(pendingBlocks);
            // The operation gets its own copy, so clearing the field does not empty it. Messages
            // dispatched after this point run at once, because active is already true.
            pendingBlocks.clear();
            OperationQueue.h().d(new BlockOperation(new BlockRunner(0, blocks)), false);
        }
    }

    @Override
    public final void onConnectionChanged(boolean connected) {
        this.setActive(connected);
    }

    @Override
    public final void dispatchMessage(ChatRoomMessage message, boolean updateExisting, Company company) {
        synchronized (pendingBlocks) {
            DeepLinkBlock block = new DeepLinkBlock(this, message, updateExisting, company);
            // While active, the block runs synchronously under the lock, and kind 0 only enqueues
            // a dialog request. While inactive, blocks are kept in arrival order.
            if (this.active) {
                block.b();
            } else {
                this.pendingBlocks.add(block);
            }
        }
    }

    @Override
    public final void displayText(String text) {
        // text must be non-null. Surrounding whitespace is trimmed, and blank input is dropped
        // silently.
        String trimmedText = text.trim();
        if (!TextUtils.isEmpty(trimmedText)) {
            Company company = PersistenceHelper.getDefaultCompany();
            if (company != null) {
                String userId;
                // In expert mode the sender id is the default expert's customerCode; otherwise it
                // is the stored default_customer string. With no default company or no id, nothing
                // is sent.
                if (PersistenceHelper.isExpertModeActive()) {
                    Expert expert = PersistenceHelper.getDefaultExpert();
                    if (expert != null) {
                        userId = expert.customerCode;
                    } else {
                        userId = null;
                    }
                } else {
                    userId = StorageManager.getString("default_customer");
                }

                if (userId != null) {
                    String companyCode = company.code;
                    // The message goes to the company code with the sender pair (company code,
                    // user id). Its id is derived from the same Date used as its timestamp. It is
                    // then written to the chat store with no completion.
                    AgreementData message = AgreementData.textMessage(trimmedText);
                    message.setSenderInfo(new StringPair(companyCode, userId));
                    Date date = new Date();
                    message.setDate(date);
                    message.setRecipient(companyCode);
                    message.setMessageId(ChatRoomMessage.buildMessageId(date));
                    ChatRoomsStore.updateMessageAsync(message, null);
                }
            }
        }
    }
}
