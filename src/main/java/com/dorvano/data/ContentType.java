package com.dorvano.data;

import androidx.annotation.Nullable;

/**
 * Content of a chat channel message. The value is what ChatChannelsStore keeps in the "data_type"
 * column (the same numbers as ItemType); the type name is the socket's "type" field.
 */
public enum ContentType {
    LEGACY_TEXT(0, null),
    IMAGE(1, "Image"),
    LEGACY_LINK(2, null),
    AUDIO(3, "Audio"),
    TEXT(4, "Text");

    private final int value;
    @Nullable
    private final String typeName;

    ContentType(final int value, @Nullable final String typeName) {
        this.value = value;
        this.typeName = typeName;
    }

    public int getValue() {
        return value;
    }

    @Nullable
    public static ContentType fromValue(final int value) {
        for (final ContentType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    /**
     * The legacy types have no type name and are never matched.
     */
    @Nullable
    public static ContentType fromString(@Nullable final String typeName) {
        if (typeName == null) {
            return null;
        }
        for (final ContentType type : values()) {
            if (typeName.equals(type.typeName)) {
                return type;
            }
        }
        return null;
    }
}
