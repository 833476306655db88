/*
 * Builds two lookup tables that map a ContentType or MessageState constant's ordinal to a small
 * case number that switch code can branch on. Each table has one slot per enum constant, and any
 * constant not listed stays 0.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import com.dorvano.data.ContentType;
import com.dorvano.data.MessageState;

public abstract class EnumSwitchMaps {
    static final int[] $SwitchMap$com$acty$data$MessageContentType = new int[ContentType.values().length];
    static final int[] $SwitchMap$com$acty$data$MessageStatus;

    static {
        // Each assignment has its own NoSuchFieldError catch, so a constant missing from the enum
        // at run time leaves only its own slot at 0 and the other slots are still filled.
        try {
            $SwitchMap$com$acty$data$MessageContentType[ContentType.IMAGE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$MessageContentType[ContentType.TEXT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$MessageContentType[ContentType.LEGACY_LINK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // For example, MessageState.FAILED maps to 2 and VIEWED maps to 6, whatever their ordinals
        // are.
        $SwitchMap$com$acty$data$MessageStatus = new int[MessageState.values().length];
        try {
            $SwitchMap$com$acty$data$MessageStatus[MessageState.DOUBLE_VIEWED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$MessageStatus[MessageState.FAILED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$MessageStatus[MessageState.NOT_SENT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$MessageStatus[MessageState.SENT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$MessageStatus[MessageState.SERVER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$MessageStatus[MessageState.VIEWED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
