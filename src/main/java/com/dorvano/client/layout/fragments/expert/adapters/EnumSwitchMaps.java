package com.dorvano.client.layout.fragments.expert.adapters;

import com.dorvano.data.MessageContentType;
import com.dorvano.data.MessageStatus;

/**
 * Maps enum ordinals to fixed case numbers, so switches stay correct if the constants are
 * reordered.
 */
public abstract class EnumSwitchMaps {
    static final int[] $SwitchMap$com$acty$data$MessageContentType = new int[MessageContentType.values().length];
    static final int[] $SwitchMap$com$acty$data$MessageStatus;

    static {
        // Each entry has its own try. A constant missing at run time leaves its slot at 0 and does
        // not fail class initialization.
        try {
            $SwitchMap$com$acty$data$MessageContentType[MessageContentType.IMAGE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$MessageContentType[MessageContentType.TEXT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$MessageContentType[MessageContentType.LEGACY_LINK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$acty$data$MessageStatus = new int[MessageStatus.values().length];
        try {
            $SwitchMap$com$acty$data$MessageStatus[MessageStatus.DOUBLE_VIEWED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$MessageStatus[MessageStatus.FAILED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$MessageStatus[MessageStatus.NOT_SENT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$MessageStatus[MessageStatus.SENT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$MessageStatus[MessageStatus.SERVER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$MessageStatus[MessageStatus.VIEWED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
