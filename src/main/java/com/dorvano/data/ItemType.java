package com.dorvano.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Three constants share typeName "Text" and differ only by code: LEGACY_TEXT 0, LEGACY_LINK 2,
 * TEXT 4. typeName alone cannot tell them apart.
 */
public enum ItemType {
    IMAGE("Image", 1, "Image"),
    TEXT("Text", 4, "Text"),
    LEGACY_LINK("Text", 2, "Link (Legacy)"),
    LEGACY_TEXT("Text", 0, "Text (Legacy)"),
    WORKFLOW("Workflow", 5, "Workflow"),
    WORKFLOW_EXECUTION("WorkflowExec", 6, "Workflow Execution"),
    WRITING("Writing", -1, "Writing");

    /**
     * The number code of this item type.
     */
    public final int code;

    /**
     * The type name of this item type.
     */
    public final String typeName;

    /**
     * Label that can be displayed to the user.
     */
    private final String label;

    ItemType(final String _typeName,
             final int _code,
             final String _label) {
        label = _label;
        typeName = _typeName;
        code = _code;
    }

    @Nullable
    public static ItemType fromTypeName(@Nullable final String _value) {
        if(_value == null) {
            return null;
        }

        // Legacy types share the "Text" type name and are never matched.
        for(final ItemType itemType : values()) {
            // As a result, "Text" always resolves to TEXT.
            if((itemType != LEGACY_LINK && itemType != LEGACY_TEXT) && itemType.typeName.equals(_value)) {
                return itemType;
            }
        }

        return null;
    }

    @NonNull
    @Override
    public String toString() {
        // Returns the display label, not the constant name, so valueOf(toString()) fails for
        // labels such as "Link (Legacy)".
        return label;
    }
}
