package com.dorvano.client.layout.adapters;

import com.dorvano.client.layout.adapters.viewholders.chat.room.ChatRoomItemType;

/**
 * Maps each ChatRoomItemType to a fixed case number from 1 to 10, so switches stay correct even if
 * the enum's constants are reordered.
 */
public abstract class ChatRoomTypeSwitchMap {

    /**
     * Sized by the enum's constant count at runtime; entries left unset stay 0 and match no case.
     */
    static final int[] $SwitchMap$com$acty$client$layout$adapters$viewholders$chat$room$ChatRoomItemType = new int[ChatRoomItemType.values().length];

    static {
        try {
            $SwitchMap$com$acty$client$layout$adapters$viewholders$chat$room$ChatRoomItemType[ChatRoomItemType.HEADER.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$acty$client$layout$adapters$viewholders$chat$room$ChatRoomItemType[ChatRoomItemType.INCOMING_MESSAGE_IMAGE_WHITE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$acty$client$layout$adapters$viewholders$chat$room$ChatRoomItemType[ChatRoomItemType.INCOMING_MESSAGE_IMAGE_YELLOW.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$acty$client$layout$adapters$viewholders$chat$room$ChatRoomItemType[ChatRoomItemType.INCOMING_MESSAGE_TEXT_WHITE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$acty$client$layout$adapters$viewholders$chat$room$ChatRoomItemType[ChatRoomItemType.INCOMING_MESSAGE_TEXT_YELLOW.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$acty$client$layout$adapters$viewholders$chat$room$ChatRoomItemType[ChatRoomItemType.INCOMING_MESSAGE_WORKFLOW_WHITE.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$acty$client$layout$adapters$viewholders$chat$room$ChatRoomItemType[ChatRoomItemType.INCOMING_MESSAGE_WORKFLOW_YELLOW.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$acty$client$layout$adapters$viewholders$chat$room$ChatRoomItemType[ChatRoomItemType.OUTGOING_MESSAGE_IMAGE.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$acty$client$layout$adapters$viewholders$chat$room$ChatRoomItemType[ChatRoomItemType.OUTGOING_MESSAGE_TEXT.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$acty$client$layout$adapters$viewholders$chat$room$ChatRoomItemType[ChatRoomItemType.OUTGOING_MESSAGE_WORKFLOW.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
