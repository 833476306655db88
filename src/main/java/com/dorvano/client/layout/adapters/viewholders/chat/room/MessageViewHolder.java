/*
 * Base for chat message rows. The constructor inflates the row's layout into the parent, attaches
 * click and long-click listeners that reach the holder through a weak reference, and binds once.
 * Subclasses supply bindContent and getSecondaryClickView, and setItem re-runs bindContent only
 * when the item changes, so the header, quote and static helpers draw from the current item.
 * Callbacks are held weakly and read back by the long-click and menu helpers.
 */
package com.dorvano.client.layout.adapters.viewholders.chat.room;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.dispatch.CallbackDispatcher;

import chat.ChatMessageItem;

import com.dorvano.client.databinding.ImageAuthorBaseBinding;
import com.dorvano.client.databinding.TitledImageBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.MessageDirection;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Objects;

import quote.QuoteBinder;

public abstract class MessageViewHolder
{
	protected final ViewDataBinding binding;
	private ChatMessageItem item;
	/**
	 * Held weakly, so the row does not keep the host that owns the callbacks alive.
	 */
	private WeakReference<MessageCallbacks> callbacksRef;

	public abstract void bindContent();

	public abstract ConstraintLayout getSecondaryClickView();

	public final MessageCallbacks getCallbacks()
{
		return (MessageCallbacks)Utilities.p(callbacksRef);
	}

	public final ChatMessageItem getItem()
{
		return item;
	}

	public final void setCallbacks(MessageCallbacks passedValue)
{
		callbacksRef = new WeakReference<>(passedValue);
	}

	/**
	 * Compares with Objects.equals, so setting the same or an equal item, or null twice, skips the
	 * rebind.
	 */
	public final void setItem(ChatMessageItem instance)
{
		boolean shouldEqual =
		Objects.equals(this.item, instance);

		if (!shouldEqual)
		{
			item = instance;
			bindContent();
		}
	}

	public final void bindMessageHeader(TitledImageBinding instance)
{
		ChatMessageItem item = this.item;

		if (item == null)
		{
			MessageViewHolder.setTextOrHide(instance.titleView, null);
			MessageViewHolder.setTextOrHide(instance.subtitleView, null);
			MessageViewHolder.setStatusIcon(instance.iconView, null);
		}
		else
		{
			MessageDirection messageDirection =
			item.message.getKind();

			boolean direction1 =
			item.flipped;

			// Hides the title on the row's own side. Without flipped, an OUTGOING message hides
			// it; with flipped, an INCOMING_FROM_CUSTOMER message hides it. For example, flipped
			// false with INCOMING_FROM_CUSTOMER shows item.title.
			boolean direction2 =
			!direction1
			?
			(messageDirection == MessageDirection.OUTGOING)
			:
			(messageDirection == MessageDirection.INCOMING_FROM_CUSTOMER);

			if (direction2)
			{
				MessageViewHolder.setTextOrHide(instance.titleView, null);
			}
			else
			{
				MessageViewHolder.setTextOrHide(instance.titleView, item.title);
			}

			MessageViewHolder.setTextOrHide(instance.subtitleView, item.subtitle);
			MessageViewHolder.setStatusIcon(instance.iconView, item.message);
		}
	}

	public final void bindQuote(ImageAuthorBaseBinding quoteBinding)
{
		ChatMessageItem item = this.item;
		boolean b0 = (item != null);
		boolean ne = true;

		if (b0)
		{
			ChatRoomMessage object =
			item.quotedMessage;

			ne = (object == null);
		}

		// The quote is hidden and cleared when there is no item or the item quotes nothing.
		if (ne)
		{
			quoteBinding.containerLayout.setVisibility(View.GONE);
			QuoteBinder.bind(quoteBinding, null, null, null);
		}
		else
		{
			quoteBinding.containerLayout.setVisibility(View.VISIBLE);

			QuoteBinder.bind(
				quoteBinding,
				item.quoteTitle,
				item.quoteSubtitle,
				item.quoteText);

			MessageDirection messageDirection =
			item.quotedMessage.getKind();

			boolean direction1 =
			item.flipped;

			// The background follows the quoted message's direction: OUTGOING is yellow and
			// INCOMING_FROM_CUSTOMER is white. Any other direction uses yellow when flipped and
			// white otherwise.
			if (messageDirection == MessageDirection.OUTGOING)
			{
				quoteBinding.containerLayout.setBackgroundResource(R.drawable.row_chat_room_message_content_quote_background_yellow);
			}
			else if (messageDirection == MessageDirection.INCOMING_FROM_CUSTOMER)
			{
				quoteBinding.containerLayout.setBackgroundResource(R.drawable.row_chat_room_message_content_quote_background_white);
			}
			else if (direction1)
			{
				quoteBinding.containerLayout.setBackgroundResource(R.drawable.row_chat_room_message_content_quote_background_yellow);
			}
			else
			{
				quoteBinding.containerLayout.setBackgroundResource(R.drawable.row_chat_room_message_content_quote_background_white);
			}
		}
	}

	public MessageViewHolder(
		ViewGroup passedValue,
		int layoutId)
	{
		super();

		LayoutInflater from =
		LayoutInflater.from(passedValue.getContext());

		ViewDataBinding inflateResult =
		androidx.databinding.DataBindingUtil.inflate(from, layoutId, passedValue, true);

		binding =
		inflateResult;

		// Listeners keep only this weak reference, so the views' listeners do not keep the holder
		// alive.
		WeakReference<?> ref0 =
		new WeakReference<>(this);

		View b =
		binding.getRoot();

		b.setOnClickListener(new ClickListener(ref0, 0));
		b.setOnLongClickListener(new LongClickListener(ref0, 0));

		// Both calls run subclass code before the subclass constructor body, while item is still
		// null, so they must not rely on subclass fields.
		View secondaryClickView =
		getSecondaryClickView();

		if (secondaryClickView != null)
		{
			secondaryClickView.setOnClickListener(new ClickListener(ref0, 1));
		}

		bindContent();
	}

	/**
	 * Returns null when the holder has no item, and LongClickListener turns that into false.
	 * Otherwise the menu is requested with the show flag true.
	 */
	public static Boolean showMenu(MessageViewHolder item, MessageCallbacks callbacks)
{
		Boolean argument_1 =
		null;

		ChatMessageItem item0 =
		item.item;

		if (item0 != null)
		{
			boolean showMessageMenu =
			callbacks.showMessageMenu(item0.message, true);

			argument_1 =
			Boolean.valueOf(showMessageMenu);
		}

		return argument_1;
	}

	/**
	 * Counterpart of showMenu that passes false and does nothing when there is no item.
	 */
	public static void hideMenu(MessageViewHolder item, MessageCallbacks callbacks)
{
		ChatMessageItem chatMsgItem =
		item.item;

		if (chatMsgItem != null)
		{
			callbacks.showMessageMenu(chatMsgItem.message, false);
		}
	}

	public static void scrollToItem(MessageViewHolder item, MessageCallbacks callbacks)
{
		Utilities.i(
			item.item,
			new CallbackDispatcher(19, callbacks),
			null);
	}

	/**
	 * Only outgoing messages show an icon, taken as a drawable resource from the priority's label.
	 * A null or incoming message clears and hides it.
	 */
	public static void setStatusIcon(ImageView instance, ChatRoomMessage message)
{
		if (message == null)
		{
			instance.setImageBitmap(null);
			instance.setVisibility(View.GONE);
		}
		else if (message.getKind() == MessageDirection.OUTGOING)
		{
			int label =
			message.getPriority().label;

			instance.setImageResource(label);
			instance.setVisibility(View.VISIBLE);
		}
		else
		{
			instance.setImageBitmap(null);
			instance.setVisibility(View.GONE);
		}
	}

	/**
	 * Null or empty text hides the view with GONE, so it takes no layout space.
	 */
	public static void setTextOrHide(TextView instance, String text)
{
		instance.setText(text);

		boolean isEmpty =
		TextUtils.isEmpty(text);

		instance.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
	}
}
