/*
 * Observer callback that logs the start or end of a state transition on a StateMachine. When a
 * transition ends, it also updates the AbstractSocketController passed as sender. The machine,
 * transition code and kind are fixed at construction, so the began and ended notifications of a
 * transition each need their own instance.
 */
package com.dorvano.network.socket;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import app.callbacks.AppLog;
import app.device.MainThreadHandlers;
import app.dispatch.DeferredEvent;

import com.syvonia.jfkit.core.StateMachine;
import com.syvonia.jfkit.utilities.BaseObserver;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * TransitionLogger provides logging callback methods for state transitions.
 */
public final class TransitionLogger implements BaseObserver.ExecutionBlock
{
	// ==================================================================================================================
	// MARK: Private Data Types

	@IntDef(value = { KIND_BEGAN, KIND_ENDED })
	@Retention(value= RetentionPolicy.SOURCE)
	private @interface Kind {}

	// ==================================================================================================================
	// MARK: Private Class Constants

	private static final int KIND_BEGAN = 0;
	private static final int KIND_ENDED = 1;

	// ==================================================================================================================
	// MARK: Public Properties

	@Kind public final int kind;
	public final int state;
	public final StateMachine machine;

	// ==================================================================================================================
	// MARK: Constructor

	public TransitionLogger(@NonNull StateMachine machine, int state, @Kind int kind)
	{
		// Initialize the instance.
		this.kind = kind;
		this.machine = machine;
		this.state = state;
	}

	// ==================================================================================================================
	// MARK: Event Handlers

	// ------------------------------------------------------------------------------------------------------------------
	// Callback Event Handlers

	@Override
	public final void a_4(Object sender)
	{
		// The sender must be an AbstractSocketController; any other object throws
		// ClassCastException before anything is logged.
		AbstractSocketController controller = (AbstractSocketController)sender;

		switch (this.kind)
		{
			case KIND_BEGAN:
			{
				Object[] args = { this.machine.h(this.state), this.machine.g(this.machine.e()) };

				AppLog.log(controller, String.format(Locale.US, "Began state transition '%s' leaving state '%s'.", args));
				break;
			}
			// Every kind other than KIND_BEGAN takes this branch, so only ended notifications
			// change controller state.
			default:
			{
				Object[] args = { this.machine.h(this.state), this.machine.g(this.machine.e()) };
				AppLog.log(controller, String.format(Locale.US, "Ended state transition '%s' entering state '%s'.", args));

				int from = this.state;
				int to = this.machine.e();
				// Ending transition 1 clears the connected flag and then resets the controller.
				// Ending transition 2 marks the controller connected only when machine.e() returns
				// 1, and otherwise resets the socket.
				if (from == 1)
				{
					controller.setConnected(false);
					controller.reset();
				}
				else if (from == 2)
				{
					if (to == 1)
					{
						// The deferred event is handed to the main thread before the connected
						// flag is set to true.
						MainThreadHandlers.runOnMainThread(new DeferredEvent(22, controller));
						controller.setConnected(true);
					}
					else
					{
						controller.resetSocket();
					}
				}

				break;
			}
		}
	}
}
