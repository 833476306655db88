/*
 * Maps each ContentType ordinal to a case number so a switch can use the table: AUDIO 1, IMAGE 2,
 * TEXT 3, and every other constant 0.
 */
package com.dorvano.network.socket;

import com.dorvano.data.ContentType;

public abstract class ContentTypeSwitchMap {
    static final int[] $SwitchMap$com$acty$data$ContentType = new int[ContentType.values().length];

    static {
        // Each assignment has its own try, so a constant missing from the enum at runtime leaves
        // its slot at 0 instead of failing class initialization.
        try {
            $SwitchMap$com$acty$data$ContentType[ContentType.AUDIO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$ContentType[ContentType.IMAGE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$ContentType[ContentType.TEXT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
