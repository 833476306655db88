package com.dorvano.client.layout.fragments.common;

import android.text.Editable;
import android.text.TextWatcher;

import com.dorvano.client.databinding.ChatComposerBinding;

import app.device.MainThreadHandlers;

import java.lang.ref.WeakReference;

/**
 * Text watcher that forwards the composer text to the chat room fragment and submits it when a new line is entered
 **/
public final class InputTextWatcher implements TextWatcher
{
	public InputTextWatcher(BaseChatRoomFragment fragment, WeakReference<BaseChatRoomFragment> fragmentRef)
	{
		this.fragment = fragment;
		this.fragmentRef = fragmentRef;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		;
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
		;
	}

	@Override
	public final void afterTextChanged(Editable editable)
	{
		// Resolves the fragment through the weak reference on every edit, so nothing runs once the
		// fragment is gone.
		BaseChatRoomFragment fragment = fragmentRef.get();
		if(fragment != null)
		{
			String text = editable.toString();
			// Every edit is posted before the newline check, so the raw text, trailing newline
			// included, goes out first.
			MainThreadHandlers.runOnMainThread(new DispatchingRunnable(fragment, 1, text));

			// Only a trailing newline submits; a newline elsewhere in the text does not.
			if(text.endsWith("\n"))
			{
				// Clear the composer entry and hand over the trimmed text
				String trimmed = text.trim();
				ChatComposerBinding binding = fragment.binding;
				if(binding != null)
				{
					// Clearing the field calls this watcher again with empty text, which has no
					// trailing newline, so it stops there.
					binding.textField.setText(null);
				}
				fragment.setComposerText(trimmed);
			}
		}
	}

	// Member Variables
	final WeakReference<BaseChatRoomFragment> fragmentRef;
	final BaseChatRoomFragment fragment;
}
