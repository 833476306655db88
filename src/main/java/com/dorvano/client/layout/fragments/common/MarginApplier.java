/*
 * Sets a view's margins to fixed base values, acting as a consumer for its MarginLayoutParams, and
 * overwrites whatever was there. Kinds 0 (LinearLayout) and 1 (TextView) set start and end to the
 * chat-room horizontal margin. Any other kind (ConstraintLayout) sets all four margins to the
 * content padding. This gives the baseline that MarginAdjuster raises for insets, because the
 * adjuster keeps the larger of the current and computed values.
 */
package com.dorvano.client.layout.fragments.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.chat.IndicatorFragment;

import java.util.function.Consumer;

@SuppressWarnings({"Convert2Lambda"})
public final class MarginApplier implements Consumer/*<ViewGroup.MarginLayoutParams>*/ {
    public final int kind;
    public final IndicatorFragment owner;
    public final View view;

    public MarginApplier(IndicatorFragment messageFragment, View view, int kind) {
        this.kind = kind;
        this.owner = messageFragment;
        this.view = view;
    }

    @Override
    public final void accept(Object _marginLayoutParams) {
        int kind = this.kind;
        View view = this.view;
        // The cast in each branch means kind must agree with the view's class.
        switch (kind) {
            case 0:
                final LinearLayout layout = (LinearLayout) view;
                final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) _marginLayoutParams;
                int mode = BaseChatRoomFragment.DEFAULT_MODE;
                int margin = BaseChatRoomFragment.getHorizontalMargin(layout.getContext());
                layoutParams.setMarginEnd(margin);
                layoutParams.setMarginStart(margin);
                return;
            case 1:
                final TextView topView = (TextView) view;
                final ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) _marginLayoutParams;
                int mode2 = BaseChatRoomFragment.DEFAULT_MODE;
                final int horizontalMargin = BaseChatRoomFragment.getHorizontalMargin(topView.getContext());
                layoutParams2.setMarginEnd(horizontalMargin);
                layoutParams2.setMarginStart(horizontalMargin);
                return;
            default:
                final ConstraintLayout layout2 = (ConstraintLayout) view;
                final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) _marginLayoutParams;
                int margin2 = IndicatorFragment.getContentPadding(layout2.getContext());
                // Unlike kinds 0 and 1, this also sets top and bottom, and the sides are written
                // as left and right.
                params.setMargins(margin2, margin2, margin2, margin2);
                return;
        }
    }
}
