package com.dorvano.data;

import androidx.annotation.Nullable;

/**
 * State of a chat room message. code is what ChatRoomsStore keeps in the "state" column, status is
 * the value of the socket's "status" field, and the constant name is the HTTP history's "state".
 */
public enum MessageState2 {
    INITIAL(0, "initial"),
    PENDING(1, "pending"),
    SERVER(2, "server"),
    RECEIVED(3, "received"),
    DELIVERED(4, "delivered"),
    DOUBLE_VIEWED(5, "double_viewed");

    public final int code;
    public final String status;

    MessageState2(final int code, final String status) {
        this.code = code;
        this.status = status;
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
