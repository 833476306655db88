/*
 * Shows a title and a subtitle in an AbstractTitleTextBinding row, hiding each label while its
 * text is empty, and pads the row sideways from the Insets passed to onStateChanged. setSubtitle
 * writes titleLabel and setTitle writes textLabel. Each setter keeps the last text and touches the
 * view only when that text changes. Both texts start empty, so the constructor hides both labels.
 */
package com.dorvano.client.layout.adapters;

import android.content.Context;
import androidx.core.graphics.Insets;
import android.view.View;
import android.widget.TextView;

import com.dorvano.client.databinding.AbstractTitleTextBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutColorResolver;

import app.device.ResourceCache;
import app.device.ViewUtils;

import java.util.Objects;

public final class HeaderViewHolder extends StatefulViewHolder {



	public HeaderViewHolder(AbstractTitleTextBinding binding)
	{
		super(binding.getRoot());
		this.binding = binding;
		setTextOrHide(binding.titleLabel, "");
		setTextOrHide(binding.textLabel, title);
		Context ctx = this.itemView.getContext();
		Integer textColor = LayoutColorResolver.getTextColor(ctx);
		Integer titleTextColor = LayoutColorResolver.getTitleTextColor(ctx);
		ViewUtils.setTextColor(binding.textLabel, titleTextColor);
		ViewUtils.setTextColor(binding.titleLabel, textColor);
	}

	/**
	 * Empty text sets GONE, so the label takes no space at all; a null text throws on isEmpty.
	 */
	public static void setTextOrHide(TextView view, String text)
	{
		view.setText(text);
		view.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
	}

	@Override
	public final void onStateChanged(Insets state)
	{
		View rootView = binding.getRoot();
		// A missing dimension counts as 0 padding.
		Float inset = ResourceCache.getDimension(this.itemView.getContext(), R.dimen.customer_assistance_queue_selection_row_header_padding);
		int padding = inset == null ? 0 : Math.round(inset);
		// E.g. padding 16 with state.left 8 gives a start padding of 24. Top and bottom padding are
		// kept.
		int start = state.left + padding;
		int end = padding + state.right;
		rootView.setPadding(start, rootView.getPaddingTop(), end, rootView.getPaddingBottom());
	}

	public final void setSubtitle(String subtitle)
	{
		if (!Objects.equals(this.subtitle, subtitle)) {
			this.subtitle = subtitle;
			setTextOrHide(binding.titleLabel, subtitle);
		}
	}

	public final void setTitle(String title)
	{
		if (!Objects.equals(this.title, title)) {
			this.title = title;
			setTextOrHide(binding.textLabel, title);
		}
	}

	private final AbstractTitleTextBinding binding;

	private String subtitle = "";

	private String title = "";
}
