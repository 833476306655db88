/*
 * Adjusts a view's layout parameters so the view clears the given insets, acting as a Consumer
 * that is handed the params object. Mode 0 treats target as a Context and raises the height to the
 * toolbar height plus the bottom inset. Every other mode treats target as a ConstraintLayout and
 * raises the bottom, left and right margins to the content padding plus the matching inset. Values
 * only grow: each result is the larger of the current value and the computed one, so applying the
 * consumer again with the same insets changes nothing.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.content.Context;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.chat.IndicatorFragment;
import com.dorvano.client.glasses.R;
import androidx.fragment.app.Fragment;

import java.util.function.Consumer;

import app.device.ResourceCache;
import androidx.core.graphics.Insets;

public final class LayoutPaddingConsumer implements Consumer {
    /**
     * Selects the branch in accept; modes 1 to 4 and any other value run the same margin update.
     */
    public final int mode;
    public final Fragment owner;
    public final Object target;
    /**
     * Only the bottom, left and right sides are added; top is not read here.
     */
    public final Insets padding;

    public LayoutPaddingConsumer(Fragment owner, Object target, Insets padding, int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
        this.target = target;
        this.padding = padding;
    }

    @Override
    public void accept(Object param) {
        switch (this.mode) {
            case 0:
                ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) param;
                int height = lp.height;
                Float dim = ResourceCache.getDimension((Context) this.target, R.dimen.assistance_toolbar_height);
                // A missing dimension counts as 0, so the height then only has to cover the bottom
                // inset. Example: a toolbar height of 56.4 rounds to 56, and with a bottom inset
                // of 24 the height becomes at least 80.
                int dimInt = dim == null ? 0 : Math.round(dim.floatValue());
                // A MATCH_PARENT or WRAP_CONTENT height is negative, so max replaces it with the
                // computed pixel height.
                lp.height = Math.max(height, padding.bottom + dimInt);
                break;

            case 1:
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) param;
                // Content padding comes from the layout's own context. With padding 16 and insets
                // left 0, right 48 and bottom 24, the margins become at least 40 at the bottom, 16
                // on the left and 64 on the right.
                int margin = IndicatorFragment.getContentPadding(((ConstraintLayout) this.target).getContext());
                // max never shrinks a margin that is already larger, which also keeps repeated
                // calls from stacking the inset.
                mlp.bottomMargin = Math.max(mlp.bottomMargin, margin + padding.bottom);
                mlp.leftMargin = Math.max(mlp.leftMargin, margin + padding.left);
                mlp.rightMargin = Math.max(mlp.rightMargin, margin + padding.right);
                break;

            case 2:
                ViewGroup.MarginLayoutParams mlp2 = (ViewGroup.MarginLayoutParams) param;
                int margin2 = IndicatorFragment.getContentPadding(((ConstraintLayout) this.target).getContext());
                mlp2.bottomMargin = Math.max(mlp2.bottomMargin, margin2 + padding.bottom);
                mlp2.leftMargin = Math.max(mlp2.leftMargin, margin2 + padding.left);
                mlp2.rightMargin = Math.max(mlp2.rightMargin, margin2 + padding.right);
                break;

            case 3:
                ViewGroup.MarginLayoutParams mlp3 = (ViewGroup.MarginLayoutParams) param;
                int margin3 = IndicatorFragment.getContentPadding(((ConstraintLayout) this.target).getContext());
                mlp3.bottomMargin = Math.max(mlp3.bottomMargin, margin3 + padding.bottom);
                mlp3.leftMargin = Math.max(mlp3.leftMargin, margin3 + padding.left);
                mlp3.rightMargin = Math.max(mlp3.rightMargin, margin3 + padding.right);
                break;

            case 4:
                ViewGroup.MarginLayoutParams mlp4 = (ViewGroup.MarginLayoutParams) param;
                int margin4 = IndicatorFragment.getContentPadding(((ConstraintLayout) this.target).getContext());
                mlp4.bottomMargin = Math.max(mlp4.bottomMargin, margin4 + padding.bottom);
                mlp4.leftMargin = Math.max(mlp4.leftMargin, margin4 + padding.left);
                mlp4.rightMargin = Math.max(mlp4.rightMargin, margin4 + padding.right);
                break;

            default:
                // Reached for every mode other than 0 to 4, including negative values.
                ViewGroup.MarginLayoutParams mlp5 = (ViewGroup.MarginLayoutParams) param;
                int margin5 = IndicatorFragment.getContentPadding(((ConstraintLayout) this.target).getContext());
                mlp5.bottomMargin = Math.max(mlp5.bottomMargin, margin5 + padding.bottom);
                mlp5.leftMargin = Math.max(mlp5.leftMargin, margin5 + padding.left);
                mlp5.rightMargin = Math.max(mlp5.rightMargin, margin5 + padding.right);
                break;
        }
    }
}
