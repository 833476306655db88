/*
 * Sets all four margins of the layout params it is given to the same content padding, taken from
 * IndicatorFragment.getContentPadding for the context of the stored ConstraintLayout. Every mode
 * branch does the same thing, so mode does not change the outcome, and accept does not read the
 * stored fragment.
 */
package com.dorvano.client.layout.fragments.customer;

import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.chat.IndicatorFragment;

import java.util.function.Consumer;

public final class MarginApplier implements Consumer {
    public final int mode;
    public final IndicatorFragment fragment;
    public final ConstraintLayout layout;

    public MarginApplier(IndicatorFragment baseFragment, ConstraintLayout constraintLayout, int i) {
        this.mode = i;
        this.fragment = baseFragment;
        this.layout = constraintLayout;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int i = this.mode;
        // The argument must be a ViewGroup.MarginLayoutParams, or the cast throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) obj;
        switch (i) {
            case 0:
                // If getContentPadding gave 24, the left, top, right and bottom margins would all
                // become 24.
                int padding = IndicatorFragment.getContentPadding(this.layout.getContext());
                marginLayoutParams.setMargins(padding, padding, padding, padding);
                return;
            case 1:
                int padding2 = IndicatorFragment.getContentPadding(this.layout.getContext());
                marginLayoutParams.setMargins(padding2, padding2, padding2, padding2);
                return;
            case 2:
                int padding3 = IndicatorFragment.getContentPadding(this.layout.getContext());
                marginLayoutParams.setMargins(padding3, padding3, padding3, padding3);
                return;
            case 3:
                int padding4 = IndicatorFragment.getContentPadding(this.layout.getContext());
                marginLayoutParams.setMargins(padding4, padding4, padding4, padding4);
                return;
            default:
                int padding5 = IndicatorFragment.getContentPadding(this.layout.getContext());
                marginLayoutParams.setMargins(padding5, padding5, padding5, padding5);
                return;
        }
    }
}
