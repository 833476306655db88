package com.dorvano.data;

import androidx.annotation.Nullable;

import com.dorvano.client.glasses.R;

/**
 * State of a chat room message. code is what ChatRoomsStore keeps in the "state" column, status is
 * the value of the socket's "status" field, and the constant name is the HTTP history's "state".
 */
public enum MessageState2 {
    INITIAL(1, "initial", R.drawable.chat_states_syncing_dark),
    PENDING(1, "pending", R.drawable.chat_states_syncing_dark),
    SERVER(2, "server", R.drawable.chat_states_sent_dark),
    RECEIVED(3, "received", R.drawable.chat_states_sent_dark),
    DELIVERED(4, "delivered", R.drawable.chat_states_sent_dark),
    DOUBLE_VIEWED(5, "double_viewed", R.drawable.chat_states_read);

    public final int code;
    public final String status;
    /** The state icon an outgoing message row shows (MessageViewHolder). */
    public final int label;

    MessageState2(final int code, final String status, final int label) {
        this.code = code;
        this.status = status;
        this.label = label;
    }

    /**
     * Matches the socket status exactly; null or an unknown status returns null.
     */
    @Nullable
    public static MessageState2 fromValue(@Nullable final String status) {
        for (final MessageState2 state : values()) {
            if (state.status.equals(status)) {
                return state;
            }
        }
        return null;
    }

    /**
     * Matches the constant name exactly; null or an unknown name returns null.
     */
    @Nullable
    public static MessageState2 fromStateName(@Nullable final String name) {
        for (final MessageState2 state : values()) {
            if (state.name().equals(name)) {
                return state;
            }
        }
        return null;
    }
}
