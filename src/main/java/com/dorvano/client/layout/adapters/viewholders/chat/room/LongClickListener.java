/*
 * Long-click handler whose kind picks the action. Kind 0 asks the weakly held MessageViewHolder's
 * callbacks to show the message menu. Any other kind passes the reference to
 * ExpertHomeKeyboardFragment.pasteCodeFromClipboard and always consumes the event.
 */
package com.dorvano.client.layout.adapters.viewholders.chat.room;

import android.view.View;

import com.dorvano.client.layout.fragments.expert.ExpertHomeKeyboardFragment;

import java.lang.ref.WeakReference;

public final class LongClickListener extends Object
implements View.OnLongClickListener
{
	public final int kind;
	public final WeakReference reference;

	public LongClickListener(
		WeakReference reference,
		int kind)
	{
		super();
		this.kind = kind;
		this.reference = reference;
	}

	@Override
	public final boolean onLongClick(View sender)
	{
		boolean result;

		switch (kind)
		{
			case 0:
			{
				Object value = reference.get();

				if (value == null)
				{
					result = false;
				}
				else
				{
					MessageViewHolder instance =
					(MessageViewHolder)value;

					Object value0 =
					instance.getCallbacks();

					Boolean opt =
					null;

					if (value0 != null)
					{
						MessageCallbacks p =
						(MessageCallbacks)value0;

						opt =
						MessageViewHolder.showMenu((MessageViewHolder)instance, p);
					}

					// Returns false, leaving the long click unconsumed, when the holder was
					// collected, has no callbacks or has no item. Otherwise it returns the menu
					// call's own answer.
					if (opt == null)
					{
						result = false;
					}
					else
					{
						result = opt;
					}
				}
			}
			break;

			default:
				ExpertHomeKeyboardFragment.pasteCodeFromClipboard(reference);
				result = true;
			break;
		}

		return result;
	}
}
