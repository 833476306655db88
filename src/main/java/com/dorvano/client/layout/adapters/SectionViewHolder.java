/*
 * Section header row built on a data-binding layout, showing a title and a bottom spacer, with
 * padding that follows the state insets. Its setters change the views only when the new value
 * differs from the stored one.
 */
package com.dorvano.client.layout.adapters;

import android.view.View;

import app.device.ResourceCache;
import app.device.ViewUtils;
import com.dorvano.client.databinding.AbstractSpacerBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutColorResolver;

import androidx.core.graphics.Insets;

import java.util.Objects;

public final class SectionViewHolder extends StatefulViewHolder {
    private final AbstractSpacerBinding binding;
    private boolean hidden;
    private String title;

    public SectionViewHolder(AbstractSpacerBinding abstractSpacerBinding) {
        super(abstractSpacerBinding.getRoot());
        this.binding = abstractSpacerBinding;
        abstractSpacerBinding.textLabel.setText(this.title);
        // At construction the title is still null and hidden is false, so the label starts empty
        // and the spacer starts INVISIBLE (4) rather than GONE (8).
        abstractSpacerBinding.bottomSpacer.setVisibility(this.hidden ? 8 : 4);
        setTextColor(LayoutColorResolver.getTextColor(this.itemView.getContext()));
    }

    @Override
    public final void onStateChanged(Insets insets) {
        View root = this.binding.getRoot();
        Float dimension = ResourceCache.getDimension(this.itemView.getContext(), R.dimen.customer_assistance_queue_selection_row_section_header_horizontal_padding);
        // A missing dimension counts as 0. Example: a left inset of 24 and a dimension of 16.4
        // give round(16.4) = 16 and a left padding of 40. Top and bottom padding keep their
        // values.
        int horizontalPadding = dimension == null ? 0 : Math.round(dimension.floatValue());
        root.setPadding(insets.left + horizontalPadding, root.getPaddingTop(), horizontalPadding + insets.right, root.getPaddingBottom());
    }

    public final void setTextColor(Integer num) {
        ViewUtils.setTextColor(this.binding.textLabel, num);
    }

    public final void setHidden(boolean hidden) {
        if (this.hidden != hidden) {
            this.hidden = hidden;
            this.binding.bottomSpacer.setVisibility(hidden ? 8 : 4);
        }
    }

    public final void setTitle(String str) {
        if (!Objects.equals(this.title, str)) {
            this.title = str;
            this.binding.textLabel.setText(str);
        }
    }
}
