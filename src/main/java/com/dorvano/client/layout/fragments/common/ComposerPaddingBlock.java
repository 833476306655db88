/*
 * Adjusts a chat composer binding for the given insets. The composer view's left, right and bottom
 * padding become the configured content padding plus the matching inset. Two MarginAdjuster
 * instances, kinds 0 and 1, handle the margins of the customer status container and of the writing
 * label.
 */
package com.dorvano.client.layout.fragments.common;

import android.content.Context;
import androidx.core.graphics.Insets;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvano.client.databinding.ChatComposerBinding;
import com.dorvano.client.glasses.R;
import com.syvonia.jfkit.utilities.Utilities;

import app.device.ResourceCache;
import app.device.ViewUtils;

public final class ComposerPaddingBlock implements Utilities.IfLetBlock {

    public final BaseChatRoomFragment owner;
    public final Insets padding;

    public ComposerPaddingBlock(BaseChatRoomFragment self, Insets value) {
        owner = self;
        padding = value;
    }

    @Override
    public final void a_4(Object value) {
        ChatComposerBinding b = (ChatComposerBinding) value;

        final View composer = b.composerView;
        final Context context = composer.getContext();
        final Float composerPadding = ResourceCache.getDimension(context, R.dimen.chat_room_composer_content_padding);
        // A missing dimension counts as zero, which leaves only the inset.
        final int defaultComposerPadding = composerPadding == null ? 0x00000000 : Math.round(composerPadding);

        // Math.max never lowers existing padding. With content padding 12, bottom inset 24 and
        // current padding 10, bottom becomes 36; if current were 40, it stays 40. Top padding is
        // left unchanged.
        final int bottom = Math.max(composer.getPaddingBottom(), defaultComposerPadding + padding.bottom);
        final int left = Math.max(composer.getPaddingLeft(), defaultComposerPadding + padding.left);
        final int right = Math.max(composer.getPaddingRight(), defaultComposerPadding + padding.right);
        composer.setPadding(left, composer.getPaddingTop(), right, bottom);

        LinearLayout customerStatus = b.customerStatusContainer;

        ViewUtils.applyLayoutParams(customerStatus, ViewGroup.MarginLayoutParams.class, new MarginAdjuster(owner, customerStatus, padding, 0));

        TextView status = b.writingLabel;

        ViewUtils.applyLayoutParams(status, ViewGroup.MarginLayoutParams.class, new MarginAdjuster(owner, status, padding, 1));
    }
}
