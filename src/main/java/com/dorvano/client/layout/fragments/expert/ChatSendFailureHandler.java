/*
 * Logs a failed chat send, with the wording chosen by the type code fixed at construction. Type 0
 * gives the image message, and any other value gives the text message. The cause handed to accept
 * is logged through AppLog under the stored tag supplier.
 */
package com.dorvano.client.layout.fragments.expert;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import java.util.function.Consumer;

public final class ChatSendFailureHandler implements Consumer
{
	// Public Constructors
	public ChatSendFailureHandler(LogTagSupplier logger, int type)
	{
		// Initialize members
		this.type = type;
		this.logger = logger;
	}

	///////////////////////////////////////////////////////////////////////////
	// Consumer Interface Implementation
	@Override
	public final void accept(Object rootCause)
	{
		// Extract parameters
		int type = this.type;
		LogTagSupplier logger = this.logger;
		// A cause that is not a String throws ClassCastException here, before anything is logged.
		String cause = ((String) rootCause);

		switch (type)
		{
			case ChatSendFailureHandler.IMAGE_SEND_FAILURE_CAUSE:
			{
				AppLog.errorFormatted(logger, "Failed to send chat image message: %s.", new Object[]{cause});
				break;
			}
			// Every type other than 0, negatives included, is reported as a text message failure.
			default:
			{
				AppLog.errorFormatted(logger, "Failed to send chat text message: %s.", new Object[]{cause});
				break;
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Private Constants
	private static final int IMAGE_SEND_FAILURE_CAUSE = 0;

	// Public Members
	public final int type;
	public final LogTagSupplier logger;
}
