/*
 * Text message row over an AbstractChatMessageBinding. bindContent fills the headers and quote,
 * then hands the item and two block objects to Utilities.i. The metadataRow container is the
 * secondary click target.
 */
package com.dorvano.client.layout.adapters.viewholders.chat.room;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.callbacks.BlockDispatcher;
import app.device.ResourceCache;

import chat.ChatMessageItem;

import com.dorvano.assistance.speech.ActionBlock;
import com.dorvano.client.databinding.AbstractChatMessageBinding;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.Locale;

public final class TextMessageViewHolder
extends MessageViewHolder
{
	public static void setTextAndVisibility(ViewGroup containerView, TextView instance, CharSequence text)
{
		// Hides the whole container, not only the text view, when the text is null or empty.
		int visibleGone =
		TextUtils.isEmpty(text)
		?
		View.GONE
		:
		View.VISIBLE;

		containerView.setVisibility(visibleGone);
		instance.setText(text);
	}

	@Override
	public final ConstraintLayout getSecondaryClickView()
{
		AbstractChatMessageBinding b =
		(AbstractChatMessageBinding)binding;

		return b.metadataRow.containerLayout;
	}

	@Override
	public final void bindContent()
{
		AbstractChatMessageBinding b =
		(AbstractChatMessageBinding)binding;

		bindMessageHeader(b.contentQuote);
		bindMessageHeader(b.contentMetadata);
		bindQuote(b.metadataRow);

		ChatMessageItem item =
		getItem();

		Utilities.i(
			item,
			new BlockDispatcher(this, 9, b),
			new ActionBlock(this, 2, b));
	}

	public final void setFlagImage(ImageView instance, String code)
{
		Bitmap icon;

		// A null or empty code skips loading. Otherwise the code is lowercased with Locale.US, so
		// DE looks up flags/de.png whatever the device locale, and the view is hidden when no
		// bitmap comes back.
		if (TextUtils.isEmpty(code))
		{
			icon = null;
		}
		else
		{
			AbstractChatMessageBinding b =
			(AbstractChatMessageBinding)binding;

			icon =
			ResourceCache.loadBitmap(
				b.getRoot().getContext(),
				"flags/" + code.toLowerCase(Locale.US) + ".png");
		}

		instance.setImageBitmap(icon);
		instance.setVisibility((icon == null) ? View.GONE : View.VISIBLE);
	}

	public TextMessageViewHolder(ViewGroup passedValue, int layoutId)
{
		super(passedValue, layoutId);
	}
}
