/*
 * Row that shows one text label. setLabel rewrites the SingleLabelBaseBinding's text only when the
 * new label differs, null included, while updateLabel always writes the current value.
 */
package com.dorvano.client.layout.adapters.viewholders.chat.room;

import android.view.ViewGroup;

import com.dorvano.client.databinding.SingleLabelBaseBinding;

import java.util.Objects;

public final class LabelViewHolder extends ChatViewHolder
{
	private String label;

	public final void setLabel(String label)
	{
		boolean equals =
		Objects.equals(this.label, label);

		if (!equals)
		{
			this.label = label;
			updateLabel();
		}
	}

	public final void updateLabel()
	{
		((SingleLabelBaseBinding)binding).label.setText(label);
	}

	public LabelViewHolder(
		ViewGroup parent,
		int layoutResId)
	{
		super(parent, layoutResId);
	}
}
