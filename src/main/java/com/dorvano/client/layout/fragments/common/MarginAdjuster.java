/*
 * Grows a view's margins so its content clears the given insets, acting as a consumer for the
 * view's MarginLayoutParams. kind picks the view type and the edges that change. Kinds 0
 * (LinearLayout) and 1 (TextView) adjust start and end against the chat-room horizontal margin.
 * Any other kind (ConstraintLayout) adjusts bottom, left and right against the content padding.
 * Margins are only raised, never lowered, so a second application with the same insets changes
 * nothing.
 */
package com.dorvano.client.layout.fragments.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.chat.IndicatorFragment;
import androidx.core.graphics.Insets;

import java.util.function.Consumer;

public final class MarginAdjuster implements Consumer/*<ViewGroup.MarginLayoutParams>*/ {
    public final int kind;
    public final IndicatorFragment owner;
    public final View view;
    public final Insets insets;

    public MarginAdjuster(IndicatorFragment webViewFragment, View view, Insets insets, int kind) {
        this.kind = kind;
        this.owner = webViewFragment;
        this.view = view;
        this.insets = insets;
    }

    @Override
    public final void accept(Object _marginLayoutParams) {
        int i = this.kind;
        Insets arg = this.insets;
        View view = this.view;
        // Each branch casts view, so kind must match the actual view class or this throws
        // ClassCastException.
        switch (i) {
            case 0:
                LinearLayout topView = (LinearLayout) view;
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) _marginLayoutParams;
                int mode = BaseChatRoomFragment.DEFAULT_MODE;
                int horizontalMargin = BaseChatRoomFragment.getHorizontalMargin(
                        topView.getContext());
                // Example: with a horizontal margin of 16 px, a right inset of 24 and a current
                // end margin of 10, the end margin becomes max(10, 40) = 40; with a zero inset the
                // 10 is still raised to 16.
                marginLayoutParams.setMarginEnd(Math.max(marginLayoutParams.getMarginEnd(),
                        horizontalMargin + arg.right));
                marginLayoutParams.setMarginStart(Math.max(marginLayoutParams.getMarginStart(),
                        horizontalMargin + arg.left));
                return;
            case 1:
                TextView textView = (TextView) view;
                ViewGroup.MarginLayoutParams layout19 = (ViewGroup.MarginLayoutParams) _marginLayoutParams;
                int kind4 = BaseChatRoomFragment.DEFAULT_MODE;
                int topMargin = BaseChatRoomFragment.getHorizontalMargin(textView.getContext());
                layout19.setMarginEnd(Math.max(layout19.getMarginEnd(), topMargin + arg.right));
                layout19.setMarginStart(Math.max(layout19.getMarginStart(), topMargin + arg.left));
                return;
            default:
                ConstraintLayout layout20 = (ConstraintLayout) view;
                ViewGroup.MarginLayoutParams tempMarginLayoutParams = (ViewGroup.MarginLayoutParams) _marginLayoutParams;
                int margin = IndicatorFragment.getContentPadding(layout20.getContext());
                // The top margin is left unchanged here, and the sides use left and right rather
                // than start and end.
                tempMarginLayoutParams.bottomMargin = Math.max(tempMarginLayoutParams.bottomMargin,
                        margin + arg.bottom);
                tempMarginLayoutParams.leftMargin = Math.max(tempMarginLayoutParams.leftMargin,
                        margin + arg.left);
                tempMarginLayoutParams.rightMargin = Math.max(tempMarginLayoutParams.rightMargin, margin + arg.right);
                return;
        }
    }
}
