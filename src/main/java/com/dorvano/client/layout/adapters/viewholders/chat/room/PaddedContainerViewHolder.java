/*
 * Wraps a message holder in a padded container. The constructor inflates the container layout,
 * then the given function builds the inner MessageViewHolder from the container binding. The two
 * factories differ in layout, in which side gets the near or far padding, and in the adapter
 * wrapped around the function. Padding is re-applied on each inset change, and the item and
 * callbacks are forwarded to the inner holder.
 */
package com.dorvano.client.layout.adapters.viewholders.chat.room;

import android.content.Context;
import androidx.core.graphics.Insets;
import android.view.View;
import android.view.ViewGroup;

import app.device.ResourceCache;

import chat.ChatMessageItem;

import com.dorvano.client.glasses.R;

import java.util.function.Function;

public final class PaddedContainerViewHolder
extends ChatViewHolder
{
	private final MessageViewHolder contentHolder;
	private final int paddingStart;
	private final int paddingEnd;

	public PaddedContainerViewHolder(
		ViewGroup parent,
		int layoutId,
		int paddingStart,
		int paddingEnd,
		Function function)
	{
		super(parent, layoutId);

		// Runs after super, so the binding exists. The function must return a MessageViewHolder,
		// or the cast throws.
		Object result =
		function.apply(binding);

		contentHolder =
		(MessageViewHolder)result;

		this.paddingStart = paddingStart;
		this.paddingEnd = paddingEnd;
	}

	public static PaddedContainerViewHolder createIncoming(
		ViewGroup parent,
		int backgroundResId,
		Function function)
	{
		Context context =
		parent.getContext();

		// A missing dimension gives 0 padding, and a value such as 11.6 rounds to 12.
		Float nearOpt =
		ResourceCache.getDimension(context, R.dimen.chat_room_message_container_horizontal_padding_near);

		int nearValue;

		if (nearOpt == null)
		{
			nearValue = 0;
		}
		else
		{
			nearValue = Math.round(nearOpt);
		}

		Float farOpt =
		ResourceCache.getDimension(context, R.dimen.chat_room_message_container_horizontal_padding_far);

		int farValue;

		if (farOpt == null)
		{
			farValue = 0;
		}
		else
		{
			farValue = Math.round(farOpt);
		}

		// Near padding goes at the start and far padding at the end, and the container background
		// is set before the content is built.
		return new PaddedContainerViewHolder(
			parent,
			R.layout.row_chat_room_message_container_incoming,
			nearValue,
			farValue,
			new BackgroundResourceFunction(backgroundResId, function));
	}

	public static PaddedContainerViewHolder createOutgoing(ViewGroup parent, Function function)
{
		Context context =
		parent.getContext();

		Float farOpt =
		ResourceCache.getDimension(context, R.dimen.chat_room_message_container_horizontal_padding_far);

		int farValue;

		if (farOpt == null)
		{
			farValue = 0;
		}
		else
		{
			farValue = Math.round(farOpt);
		}

		Float nearOpt =
		ResourceCache.getDimension(context, R.dimen.chat_room_message_container_horizontal_padding_near);

		int nearValue;

		if (nearOpt == null)
		{
			nearValue = 0;
		}
		else
		{
			nearValue = Math.round(nearOpt);
		}

		// Reversed from createIncoming: far padding at the start and near padding at the end, with
		// no background change.
		return new PaddedContainerViewHolder(
			parent,
			R.layout.row_chat_room_message_container_outgoing,
			farValue,
			nearValue,
			new ComposedFunction(0, function));
	}

	/**
	 * Adds insets.left to the start padding and insets.right to the end padding and keeps the vertical
	 * padding. For example, 16 + 24 gives a left padding of 40.
	 */
	@Override
	public final void onStateChanged(Insets insets)
{
		// The base paddings come from the stored fields rather than from the view, so repeated
		// inset changes do not accumulate.
		int v8i = paddingStart;
		int left = insets.left;
		int add = v8i + left;

		int i10 = paddingEnd;
		int right = insets.right;
		int add_ = i10 + right;

		View v =
		binding.getRoot();

		int top =
		v.getPaddingTop();

		int bottom =
		v.getPaddingBottom();

		v.setPadding(add, top, add_, bottom);
	}

	public final void setCallbacks(MessageCallbacks callbacks)
{
		contentHolder.setCallbacks(callbacks);
	}

	public final void setItem(ChatMessageItem item)
{
		contentHolder.setItem(item);
	}
}
