package com.dorvano.data;

import androidx.annotation.Nullable;

/**
 * State of a chat channel message. The value is what ChatChannelsStore keeps in the "state" column.
 */
public enum MessageState {
    NOT_SENT(0),
    SENT(1),
    SERVER(2),
    VIEWED(3),
    DOUBLE_VIEWED(4),
    FAILED(5);

    private final int value;

    MessageState(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for a value no state has.
     */
    @Nullable
    public static MessageState fromValue(final int value) {
        for (final MessageState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return null;
    }
}
