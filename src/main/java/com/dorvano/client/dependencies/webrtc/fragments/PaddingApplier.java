/*
 * Callback whose a_4 does one of three unrelated jobs depending on mode, with data holding the
 * value that job needs. Mode 0 takes recognized text and hands it, together with the stored
 * language, to the HUD fragment on the main thread. Mode 1 pads a progress panel binding against
 * window insets and then sizes its second container. Any other mode passes the stored ShapeIcon to
 * a ToolSelectionListener.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorvano.client.databinding.ProgressPanelBaseBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.data.TranslationLanguage;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;

import app.device.MainThreadHandlers;
import app.device.ResourceCache;
import app.device.ViewUtils;
import androidx.core.graphics.Insets;
import shapes.ShapeIcon;

public final class PaddingApplier implements Blocks.SuccessBlock, Utilities.IfLetBlock, Observers.NotificationBlock {
    public final AssistanceHudFragment fragment;
    public final Object data;
    public final int mode;

    /**
     * Always builds mode 2; the second icon is not stored.
     */
    public PaddingApplier(AssistanceHudFragment fragment, ShapeIcon shapeIcon, ShapeIcon otherShapeIcon) {
        this.mode = 2;
        this.fragment = fragment;
        this.data = shapeIcon;
    }

    public PaddingApplier(AssistanceHudFragment fragment, Object data, int mode) {
        super();
        this.mode = mode;
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public final void a_4(Object notification) {
        switch (this.mode) {
            case 0:
                final TranslationLanguage language = (TranslationLanguage) this.data;
                final String text = (String) notification;
                // Handling is posted to the main thread rather than run on the notifying thread;
                // text and language are captured as finals for the lambda.
                MainThreadHandlers.runOnMainThread(() -> AssistanceHudFragment.handleSpeechResult(fragment, text, language));
                break;
            case 1:
                Insets insets = (Insets) this.data;
                ProgressPanelBaseBinding binding = (ProgressPanelBaseBinding) notification;
                final View container1 = binding.firstContainer;
                // The first container only grows its left, right and top padding up to the insets;
                // its bottom padding is kept.
                int paddingLeft = Math.max(container1.getPaddingLeft(), insets.left);
                int paddingRight = Math.max(container1.getPaddingRight(), insets.right);
                container1.setPadding(paddingLeft, Math.max(container1.getPaddingTop(), insets.top), paddingRight, container1.getPaddingBottom());
                final View container2 = binding.secondContainer;
                Context context = container2.getContext();
                Float dimension = ResourceCache.getDimension(container2.getContext(), R.dimen.assistance_toolbar_padding);
                // A missing toolbar padding counts as 0. Example: a toolbar padding of 8 with a
                // bottom inset of 24 and a left inset of 0 gives a bottom padding of at least 32
                // and a left padding of at least 8.
                int toolbarPadding = dimension == null ? 0 : Math.round(dimension.floatValue());
                int bottomPadding = Math.max(container2.getPaddingBottom(), toolbarPadding + insets.bottom);
                int leftPadding = Math.max(container2.getPaddingLeft(), toolbarPadding + insets.left);
                int rightPadding = Math.max(container2.getPaddingRight(), toolbarPadding + insets.right);
                container2.setPadding(leftPadding, container2.getPaddingTop(), rightPadding, bottomPadding);
                // The container's layout params then get a height of at least the toolbar height
                // plus the bottom inset, through mode 0 of LayoutPaddingConsumer, which reads the
                // Context captured above.
                ViewUtils.applyLayoutParams(container2, ViewGroup.LayoutParams.class, new LayoutPaddingConsumer(this.fragment, context, insets, 0));
                break;
            default:
                ShapeIcon shapeIcon = (ShapeIcon) this.data;
                ToolSelectionListener listener = (ToolSelectionListener) notification;
                listener.onToolSelected(shapeIcon);
                break;
        }
    }
}
