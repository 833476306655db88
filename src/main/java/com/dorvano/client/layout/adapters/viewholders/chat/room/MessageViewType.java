/*
 * Maps a chat message's item type, direction and colour flag to one of the list's row kinds. Item
 * types fall into three groups (image, text-like and workflow-like), and each group has white,
 * yellow and outgoing variants. Any combination the switches do not cover ends in an
 * IllegalArgumentException instead of a default row.
 */
package com.dorvano.client.layout.adapters.viewholders.chat.room;

import com.dorvano.data.ItemType;
import com.dorvano.data.MessageDirection;

import java.util.Locale;

public enum MessageViewType
{
    HEADER,
    INCOMING_MESSAGE_IMAGE_WHITE,
    INCOMING_MESSAGE_IMAGE_YELLOW,
    INCOMING_MESSAGE_TEXT_WHITE,
    INCOMING_MESSAGE_TEXT_YELLOW,
    INCOMING_MESSAGE_WORKFLOW_WHITE,
    INCOMING_MESSAGE_WORKFLOW_YELLOW,
    OUTGOING_MESSAGE_IMAGE,
    OUTGOING_MESSAGE_TEXT,
    OUTGOING_MESSAGE_WORKFLOW;

    /**
     * Cached copy of values(), so looking up a type by ordinal does not allocate a new array each
     * time.
     */
    public static final MessageViewType[] VALUES = MessageViewType.values();

    /**
     * The customer-incoming and outgoing cases ignore isYellow; only expert-incoming messages can
     * be yellow. For example, TEXT with INCOMING_FROM_EXPERT and isYellow true gives
     * INCOMING_MESSAGE_TEXT_YELLOW.
     */
    public static MessageViewType fromMessage(final ItemType item, final MessageDirection direction, final boolean isYellow)
    {
        switch (item)
        {
            case IMAGE:
            {
                switch (direction)
                {
                    case INCOMING_FROM_CUSTOMER:
                        return INCOMING_MESSAGE_IMAGE_WHITE;
                    case INCOMING_FROM_EXPERT:
                        return !(isYellow) ? INCOMING_MESSAGE_IMAGE_WHITE : INCOMING_MESSAGE_IMAGE_YELLOW;
                    case OUTGOING:
                        return OUTGOING_MESSAGE_IMAGE;
                }

                // A direction not matched above falls out of the switch and reaches the throw
                // below.
                break;
            }

            // Both legacy kinds share the plain text rows.
            case LEGACY_LINK:
            case LEGACY_TEXT:
            case TEXT:
            {
                switch (direction)
                {
                    case INCOMING_FROM_CUSTOMER:
                        return INCOMING_MESSAGE_TEXT_WHITE;
                    case INCOMING_FROM_EXPERT:
                        return !(isYellow) ? INCOMING_MESSAGE_TEXT_WHITE : INCOMING_MESSAGE_TEXT_YELLOW;
                    case OUTGOING:
                        return OUTGOING_MESSAGE_TEXT;
                }

                break;
            }

            // Workflow definitions and workflow executions share the same rows.
            case WORKFLOW:
            case WORKFLOW_EXECUTION:
            {
                switch (direction)
                {
                    case INCOMING_FROM_CUSTOMER:
                        return INCOMING_MESSAGE_WORKFLOW_WHITE;
                    case INCOMING_FROM_EXPERT:
                        return !(isYellow) ? INCOMING_MESSAGE_WORKFLOW_WHITE : INCOMING_MESSAGE_WORKFLOW_YELLOW;
                    case OUTGOING:
                        return OUTGOING_MESSAGE_WORKFLOW;
                }

                break;
            }

            // Item types with no row kind drop to the exception below.
            default:
            {
                break;
            }
        }

        // The message names only the direction, even when the item type caused the failure.
        throw new IllegalArgumentException(String.format(Locale.US, "Message type not supported. [direction = '%s']", direction));
    }
}
