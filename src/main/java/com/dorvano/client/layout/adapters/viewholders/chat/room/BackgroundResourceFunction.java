/*
 * Sets the container view's background to the stored drawable resource, then passes that container
 * to the wrapped function and returns its result. The value must be a ContainerBaseBinding, or the
 * cast throws.
 */
package com.dorvano.client.layout.adapters.viewholders.chat.room;

import android.view.View;

import com.dorvano.client.databinding.ContainerBaseBinding;

import java.util.function.Function;

public final class BackgroundResourceFunction extends Object
implements Function
{
	public final int backgroundResId;
	public final Function function;

	public BackgroundResourceFunction(
		int backgroundResId,
		Function function)
	{
		super();
		this.backgroundResId = backgroundResId;
		this.function = function;
	}

	@Override
	public final Object apply(Object value)
	{
		ContainerBaseBinding v =
		(ContainerBaseBinding)value;

		View container = v.container;
		container.setBackgroundResource(backgroundResId);

		return function.apply(container);
	}
}
