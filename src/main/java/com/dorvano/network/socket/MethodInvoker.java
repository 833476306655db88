/*
 * Adapts socket.io emitter events into calls on an AbstractSocketController. Each event's
 * arguments are handed to the controller's dispatch method, together with the method name fixed at
 * construction. The target, name and kind are final, so one instance serves a single event binding
 * for its lifetime.
 */
package com.dorvano.network.socket;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import io.socket.emitter.Emitter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * MethodInvoker provides a callback implementation that performs a standard method call to a specified object.
 */
public final class MethodInvoker implements Emitter.Listener
{
	// ==================================================================================================================
	// MARK: Private Data Types

	@IntDef(value = { KIND_ABSTRACT_SOCKET_CONTROLLER })
	@Retention(value = RetentionPolicy.SOURCE)
	private @interface Kind {}

	// ==================================================================================================================
	// MARK: Private Class Constants

	private static final int KIND_ABSTRACT_SOCKET_CONTROLLER = 0;

	// ==================================================================================================================
	// MARK: Public Properties

	@Kind public final int kind;
	/**
	 * Passed as the first argument to dispatch on every event; it is not checked here, so the
	 * target decides what happens with a name it does not handle.
	 */
	public final String methodName;
	public final AbstractSocketController target;

	// ==================================================================================================================
	// MARK: Constructor

	public MethodInvoker(@NonNull AbstractSocketController target, @NonNull String methodName, @Kind int kind)
	{
		// Initialize this instance.
		this.kind = kind;
		this.target = target;
		this.methodName = methodName;
	}

	// ==================================================================================================================
	// MARK: Event Handlers

	// ------------------------------------------------------------------------------------------------------------------
	// Emitter.Listener Event Handlers

	@Override
	public final void call(Object... args)
	{
		// Both branches make the same dispatch call, so the args array reaches the target
		// unchanged whatever kind was stored.
		switch (this.kind)
		{
			case KIND_ABSTRACT_SOCKET_CONTROLLER:
				this.target.dispatch(this.methodName, args);
				break;
			default:
				this.target.dispatch(this.methodName, args);
				break;
		}
	}
}
