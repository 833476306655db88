package com.dorvano.client.layout.fragments.common;

import android.content.Context;

import com.dorvano.client.glasses.R;

import org.jetbrains.annotations.NotNull;

import app.chat.IndicatorFragment;
import app.device.ResourceCache;

/**
 * Base of the customer and expert chat room screens. So far it holds the shared margin helpers that
 * the inset blocks (MarginAdjuster, MarginApplier) use; the room's list, composer and message API
 * that the two subclasses override is still to be joined here.
 */
public abstract class BaseChatRoomFragment extends IndicatorFragment {

    /** Read by the chat blocks before they touch a room view. */
    public static final int DEFAULT_MODE = 0;

    /**
     * The horizontal margin of the room's composer rows, in pixels: the composer content padding,
     * rounded, or 0 when the dimension is missing.
     */
    public static int getHorizontalMargin(@NotNull Context context) {
        Float margin = ResourceCache.getDimension(context, R.dimen.chat_room_composer_content_padding);
        if (margin == null) {
            return 0;
        }
        return Math.round(margin.floatValue());
    }
}
