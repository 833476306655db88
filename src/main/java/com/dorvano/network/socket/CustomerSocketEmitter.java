/*
 * Settles the pending socket operations that wait on an incoming customer event. onMessage turns
 * the payload into an Error, then looks at the event type. It either completes the operations for
 * the event's commands and msgId with a value, or fails them with an error code that wraps that
 * Error. Events it does not list go to the superclass handler.
 */
package com.dorvano.network.socket;

import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.utilities.Utilities;

import errors.ErrorCode;
import errors.ErrorFactory;

import java.util.EnumSet;

final public class CustomerSocketEmitter extends SocketEmitter
{
	// Log tag prefix
	@Override
	public final String getLogTagPrefix()
	{
		return "CustomerSocketEmitter";
	}
	
	// Init method
	public CustomerSocketEmitter(AbstractSocketController controller)
	{
		super(controller);
	}
	
	// On message
	@Override
	public final void onMessage(SocketManager2 channel, SocketEventType eventType, ReceivedData data)
	{
		EnumSet<SocketCommand> commands = eventType.getCommands();
		// The payload is turned into an Error for every event, even success events, but only the
		// error branches, CUSTOMER_REQUEST_DONE and CUSTOMER_ACTION_DONE read it.
		Error responseData = (Error) Utilities.b(Error.class, data.getPayload());
		String msgId = data.getMsgId();
		
		switch (eventType)
		{
			case CUSTOMER_ASSISTANCE_ENTER_QUEUE_FAILED:
				// A failed queue entry is reported as CUSTOMER_BANNED, not as a generic
				// REQUEST_FAILED.
				failOperations(commands, msgId, ErrorFactory.createError(ErrorCode.CUSTOMER_BANNED, "Customer banned.", responseData));
				break;
			case CUSTOMER_LOGOUT_DONE:
			case CUSTOMER_PROFILE_SETUP_DONE:
			case CUSTOMER_UPDATE_EMAIL_SET_NID_CODE_DONE:
			case CUSTOMER_ASSISTANCE_END_PIN_DONE:
			case CUSTOMER_LOGIN_CREDENTIALS_DONE:
			case CUSTOMER_RESET_PASSWORD_SET_NID_CODE_DONE:
			case CUSTOMER_ASSISTANCE_CHECK_QUEUE_POSITION_DONE:
			case CUSTOMER_AUTHORIZATION_DONE:
			case CUSTOMER_ASSISTANCE_GET_HISTORY_DONE:
			case CUSTOMER_SET_SHIPPING_WITH_CODE_PIN_SET_DONE:
			case CUSTOMER_SET_SHIPPING_WITH_CODE_PIN_SKIP_DONE:
			case CUSTOMER_SEARCH_COMPANY_DONE:
			// The events that CustomerMessageParser turns into results.
			case CUSTOMER_SIGN_IN_DONE:
			case CUSTOMER_GUEST_SIGN_IN_DONE:
			case CUSTOMER_WEB_TOKEN_DONE:
			case CUSTOMER_NUMERIQ_ID_DONE:
			case CUSTOMER_SIGN_UP_DONE:
			case CUSTOMER_ACCOUNT_DONE:
			case CUSTOMER_COMPANY_DONE:
			case CUSTOMER_COMPANY_DATA_DONE:
			case CUSTOMER_ASSISTANCE_QUEUE_LISTS_DONE:
				// These complete with the raw payload, so whoever waits on the operation decodes
				// it.
				completeOperations(commands, msgId, data.getPayload());
				break;
			case CUSTOMER_LOGOUT_FAILED:
			case CUSTOMER_PROFILE_SETUP_FAILED:
			case CUSTOMER_RESET_PASSWORD_SET_NID_CODE_FAILED:
			case CUSTOMER_ASSISTANCE_CHECK_QUEUE_POSITION_FAILED:
			case CUSTOMER_ASSISTANCE_LEAVE_QUEUE_FAILED:
			case CUSTOMER_ASSISTANCE_CLOSE_FAILED:
			case CUSTOMER_UPDATE_EMAIL_START_FAILED:
			case CUSTOMER_UPDATE_EMAIL_SET_NID_CODE_FAILED:
			case CUSTOMER_RESET_PASSWORD_START_FAILED:
			case CUSTOMER_RESET_PASSWORD_RESET_FAILED:
			case CUSTOMER_SEARCH_COMPANY_FAILED:
			case CUSTOMER_ASSISTANCE_GET_HISTORY_FAILED:
			case CUSTOMER_SET_SHIPPING_WITH_CODE_PIN_SET_FAILED:
			case CUSTOMER_VALIDATE_QUEUE_PIN_FAILED:
			case CUSTOMER_COMPANY_FAILED:
				// Every failure listed here gets the same generic REQUEST_FAILED code, with the
				// server's Error attached.
				failOperations(commands, msgId, ErrorFactory.createError(ErrorCode.REQUEST_FAILED, "Server error.", responseData));
				break;
				// Wrong code
			case CUSTOMER_ACTIVATING_ORDER_SET_NID_CODE_FAILED:
			case CUSTOMER_ASSISTANCE_END_PIN_FAILED:
			case CUSTOMER_SET_SHIPPING_WITH_CODE_PIN_FAILED:
				failOperations(commands, msgId, ErrorFactory.createError(ErrorCode.WRONG_CODE, "Wrong code.", responseData));
				break;
			// The payload is the reply's error, if any; a request that succeeded completes with true.
			case CUSTOMER_REQUEST_DONE:
			case CUSTOMER_ACTION_DONE:
				if (responseData != null) failOperations(commands, msgId, ErrorFactory.createError(ErrorCode.REQUEST_FAILED, "Server error.", responseData));
				// A plain request (the queue PIN) finishes without a value; one waiting for a Boolean (the sign-up) gets true.
				else for (SocketCommand command : commands) {
					// Each command is looked up on its own, so waiters with different result types
					// on the same msgId each get their own value. For example, a SocketManager
					// waiter gets null and any other gets TRUE. A missing operation is passed on
					// as null, together with TRUE.
					final TimeoutOperation operation = findOperation(command, msgId);
					completeOperation(operation, operation != null && operation.getResultType() == SocketManager.class ? null : Boolean.TRUE);
				}
				break;
			case CUSTOMER_AUTHORIZATION_LOGIN_WITH_ACTY_ACCOUNT_DONE:
				// This login finishes with no value, even when the payload has one.
				completeOperations(commands, msgId, null);
				break;
			case CUSTOMER_LOGIN_CREDENTIALS_FAILED:
			case CUSTOMER_AUTHORIZATION_FAILED:
				// Both credential and authorization failures are reported as WRONG_PASSWORD.
				failOperations(commands, msgId, ErrorFactory.createError(ErrorCode.WRONG_PASSWORD, "Wrong credential.", responseData));
				break;
				// Missing data
			case CUSTOMER_ACTIVATING_ORDER_SET_NID_CODE_MISSING_PASSPORT_FAILED:
				failOperations(commands, msgId, ErrorFactory.createError(ErrorCode.MISSING_DATA, "Missing data.", responseData));
				break;
			case CUSTOMER_HIDE_WAITING_SCREEN_DONE:
				// Hide waiting screen
				completeOperations(commands, msgId, false);
				break;
			case CUSTOMER_SHOW_WAITING_SCREEN_DONE:
				// Show waiting screen
				completeOperations(commands, msgId, true);
				break;
			default:
				
				// Any event not listed above, including other failures, is left to the base
				// emitter.
				super.onMessage(channel, eventType, data);
				break;
		}
	}
}
