package com.dorvano.client.layout.adapters.viewholders.chat.room;

import android.view.View;

import com.dorvano.client.databinding.ContainerFrameBinding;

import java.util.function.Function;

/**
 * One class serves several callbacks, chosen by kind. The type expected in argument depends on
 * kind, so a mismatched pair fails with a ClassCastException inside apply.
 */
public final class ComposedFunction extends Object
implements Function
{
	public final int kind;
	public final Object argument;

	public ComposedFunction(
		int kind,
		Object argument)
	{
		super();
		this.kind = kind;
		this.argument = argument;
	}

	@Override
	public final Object apply(Object value)
	{
		Object result = null;

		switch (kind)
		{
			// Kind 0 passes the frame's container view to the wrapped function.
			case 0:
			{
				ContainerFrameBinding v =
				(ContainerFrameBinding)value;

				View parent = v.container;
				Function function = (Function)argument;

				result = function.apply(parent);
			}break;

			// The other kinds that the shrinker had merged into this class are CameraX session
			// callbacks, which CameraX runs itself.
			default:
				break;
		}

		return result;
	}
}
