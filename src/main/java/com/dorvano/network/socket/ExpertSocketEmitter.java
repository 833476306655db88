/*
 * Handles the expert side of a socket session by turning server acknowledgements and pushed events
 * into completion or failure of pending TimeoutOperation objects, and it also builds a JSON array
 * of account emails. handleAck and onMessage deal only with expert commands and event types, and
 * pass every other one to the SocketEmitter superclass, so those keep the base behaviour. Success
 * events resolve the matching operations through completeOperations, either with the payload or
 * with null. Failure events build an Error with a specific ErrorCode and pass it to
 * failOperations, together with the commands of the event type and the message id of the received
 * data.
 */
package com.dorvano.network.socket;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.data.UserAccount;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.Collection;
import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import errors.ErrorCode;
import errors.ErrorFactory;
import app.device.JsonUtils;

public final class ExpertSocketEmitter extends SocketEmitter {



	/**
	 * Passes the controller straight to SocketEmitter; this subclass declares no fields of its
	 * own.
	 */
	public ExpertSocketEmitter(@NonNull final AbstractSocketController controller) {


		super(controller);


	}



	/**
	 * Builds one object with email and admin keys for each account whose email is non-empty, so
	 * the array can be shorter than the input, or empty. For example, three entries where one is
	 * null and one has an empty email give an array of one object, holding the remaining account's
	 * email and its admin flag. Elements are cast to UserAccount, so any other element type throws
	 * ClassCastException.
	 */
	@NonNull

	public static JSONArray toEmailJsonArray(@NonNull final Collection customers)

		throws JSONException {


		final JSONArray jsonArray = new JSONArray();


		final String EMAIL_KEY    = "email";

		final String ADMIN_KEY    = "admin";


		for (final UserAccount customer: (Collection<UserAccount>) customers) {

			JSONObject jsonObject = null;


			// A null customer yields a null email, which TextUtils.isEmpty treats as empty, so it
			// is skipped before isAdmin is ever called on it.
			final String email = (customer != null ? customer.getEmail() : null);

			if (!TextUtils.isEmpty(email)) {

				jsonObject = new JSONObject();


				jsonObject.putOpt(EMAIL_KEY, email);

				jsonObject.put(ADMIN_KEY, customer.isAdmin());

			}


			if (jsonObject != null) {

				jsonArray.put(jsonObject);

			}

		}


		return jsonArray;

	}



	@Override

	public final String getLogTagPrefix() {


		return "ExpertSocketEmitter";


	}

	
	
	/**
	 * Only the chat channel send message command is handled here. Its ack resolves to the server's
	 * chat message id or to null, and it fails only when the ack carries an error object that
	 * SocketDataConverter can parse.
	 */
	@Override

	public final void handleAck(@NonNull final SocketCommand command, @NonNull final TimeoutOperation operation, @Nullable final JSONObject responseJson) {


		if (command == SocketCommand.EXPERT_CHAT_CHANNEL_SEND_MESSAGE) {

			if (responseJson == null) {

				completeOperation(operation, null);

			} else {

				final String RESPONSE_ID_KEY = "chatmsgid";

				// A missing chatmsgid gives null here, which sends control to the error lookup
				// below.
				final String messageId = JsonUtils.getStringOrDefault(responseJson, RESPONSE_ID_KEY, null);

				if (messageId != null) {

					completeOperation(operation, messageId);

				} else {

					final String ERROR_KEY  = "error";


					final JSONObject errorJson = JsonUtils.getObjectOrNull(ERROR_KEY, responseJson);


					final Error error = SocketDataConverter.parseError(errorJson);


					// An ack with no id and no parsable error still completes, with a null result,
					// rather than leaving the operation pending.
					if (error != null) {

						failOperation(operation, error);

					} else {

						completeOperation(operation, null);

					}

				}

			}

		} else {

			super.handleAck(command, operation, responseJson);

		}

	}

	
	
	/**
	 * Every command that eventType.getCommands lists is completed or failed for the message id in
	 * receivedData. The error value is computed from the payload by Utilities.b once, before the
	 * switch, for every event, and only the failure branches use it, as the third argument to
	 * ErrorFactory.create.
	 */
	@Override

	public final void onMessage(@NonNull final SocketManager2 socketManager, @NonNull final SocketEventType eventType, @NonNull final ReceivedData receivedData) {


		final EnumSet operations = eventType.getCommands();


		final Error error = (Error) Utilities.b(Error.class, receivedData.getPayload());

		final String requestId = receivedData.getMsgId();


		switch (eventType) {

			// These are success events that carry data, and the raw payload becomes the result of
			// the matching operations.
			case CHAT_ROOM_TRANSLATION_SETTINGS_UPDATED:

			case EXPERT_CHAT_CHANNEL_CREATE_OK:

			case EXPERT_CHAT_CHANNEL_HISTORY_OK:

			case EXPERT_CHAT_CHANNEL_LIST_OK:

			case EXPERT_CHAT_CHANNEL_MEMBERS_OK:

			case EXPERT_CONTACTS_OK:

			case EXPERT_SESSION_HISTORY_OK:

			case EXPERT_PROFILE_OK:

			case EXPERT_SETTINGS_OK:

			case EXPERT_TRANSLATION_LANGUAGES_OK:

			case EXPERT_COMPANY_INFO_OK:

			case EXPERT_LICENSE_CHECK_OK:

			case EXPERT_SIGN_IN_OK:

			// The events that ResponseParser turns into results.
			case EXPERT_CHAT_CHANNELS_OK:
			case EXPERT_CHAT_CHANNELS_SEARCH_OK:
			case EXPERT_CHAT_CHANNEL_INFO_OK:
			case EXPERT_CHAT_CHANNEL_INVITE_OK:
			case EXPERT_CHAT_CHANNEL_KICK_OK:
			case EXPERT_CHAT_CHANNEL_MESSAGES_OK:
			case EXPERT_CHAT_CHANNEL_UPDATE_CUST_STICKY_CODE_OK_REMOTE:
			case EXPERT_CHAT_OPERATORS_OK: {

				completeOperations(operations, requestId, receivedData.getPayload());

				break;

			}


			// These are generic failures, and all of them get REQUEST_FAILED with the same fixed
			// message, so callers cannot tell these event types apart by code.
			case EXPERT_ASSISTANCE_END_KO:

			case EXPERT_ASSISTANCE_ACCEPT_KO:

			case EXPERT_CALL_START_KO:

			case EXPERT_CALL_END_KO:

			case EXPERT_CHAT_CHANNEL_JOIN_KO:

			case EXPERT_CHAT_CHANNEL_HISTORY_KO:

			case EXPERT_CHAT_CHANNEL_LIST_KO:

			case EXPERT_CHAT_CHANNEL_MEMBERS_KO:

			case EXPERT_CONTACTS_KO:

			case EXPERT_SESSION_HISTORY_KO:

			case EXPERT_CHAT_CHANNEL_LEAVE_KO:

			case EXPERT_ASSISTANCE_REQUEST_KO:

			case EXPERT_PROFILE_KO:

			case EXPERT_STATUS_UPDATE_KO:

			case EXPERT_SIGN_OUT_KO:

			case EXPERT_SETTINGS_KO:

			case ASSISTANCE_STARTED_ERROR:
			case CHAT_MESSAGE_SEND_ERROR:
			case EXPERT_CHAT_CHANNELS_ERROR:
			case EXPERT_CHAT_CHANNELS_SEARCH_ERROR:
			case EXPERT_CHAT_CHANNEL_CREATE_ERROR:
			case EXPERT_CHAT_CHANNEL_DELETE_ERROR:
			case EXPERT_CHAT_CHANNEL_INFO_ERROR:
			case EXPERT_CHAT_CHANNEL_INVITE_ERROR:
			case EXPERT_CHAT_CHANNEL_KICK_ERROR:
			case EXPERT_CHAT_CHANNEL_LEAVE_ERROR:
			case EXPERT_CHAT_CHANNEL_MESSAGES_ERROR:
			case EXPERT_CHAT_CHANNEL_RENAME_ERROR:
			case EXPERT_CHAT_CHANNEL_UPDATE_CUST_STICKY_CODE_ERROR:
			case EXPERT_CHAT_OPERATORS_ERROR:
			case JOIN_CHAT_ROOM_ERROR: {

				final Error ERROR = ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Server error.", error);


				failOperations(operations, requestId, ERROR);


				break;

			}


			// These are success events without data, so the operations complete with a null
			// result.
			case EXPERT_CHAT_CHANNEL_JOIN_OK:

			case EXPERT_CALL_END_OK:

			case EXPERT_CALL_START_OK:

			case EXPERT_CHAT_CHANNEL_LEAVE_OK:

			case EXPERT_CHAT_CHANNEL_DELETE_OK:

			case EXPERT_SIGN_OUT_OK:

			case EXPERT_STATUS_UPDATE_OK: {

				completeOperations(operations, requestId, null);


				break;

			}


			// From here on, each failure event maps to its own ErrorCode and message, and the
			// computed error is still passed along as the third argument.
			case EXPERT_ASSISTANCE_REQUEST_KO_CUSTOMER_BANNED: {

				final Error ERROR = ErrorFactory.create(

							ErrorCode.CUSTOMER_BANNED,


							"Customer banned.",


							error);

				failOperations(operations, requestId, ERROR);

				break;

			}


			case EXPERT_ASSISTANCE_REQUEST_KO_CUSTOMER_BUSY: {

				final Error ERROR = ErrorFactory.create(

							ErrorCode.CUSTOMER_BUSY,


							"Customer busy.",


							error);

				failOperations(operations, requestId, ERROR);

				break;

			}


			case EXPERT_ASSISTANCE_REQUEST_KO_DENIED: {

				final Error ERROR = ErrorFactory.create(

							ErrorCode.ASSISTANCE_DENIED,


							"Assistance denied.",


							error);

				failOperations(operations, requestId, ERROR);

				break;

			}

			case EXPERT_ASSISTANCE_REQUEST_KO_INVALID_CUSTOMER: {

				final Error ERROR = ErrorFactory.create(

							ErrorCode.INVALID_CUSTOMER,


							"Customer invalid.",


							error);

				failOperations(operations, requestId, ERROR);

				break;

			}

			// This case shares INVALID_LICENSE with the two license cases below but keeps its own
			// message.
			case EXPERT_ASSISTANCE_REQUEST_KO_NO_LICENSE: {

				final Error ERROR = ErrorFactory.create(

							ErrorCode.INVALID_LICENSE,


							"No license for assistance.",


							error);

				failOperations(operations, requestId, ERROR);

				break;

			}


			// A failed license check and a sign-in rejected for an invalid license give the same
			// code and message.
			case EXPERT_LICENSE_CHECK_KO:

			case EXPERT_SIGN_IN_KO_INVALID_LICENSE: {

				final Error ERROR = ErrorFactory.create(

							ErrorCode.INVALID_LICENSE,


							"License is not valid.",


							error);

				failOperations(operations, requestId, ERROR);

				break;

			}


			case EXPERT_SIGN_IN_KO_LICENSE_EXPIRED: {

				final Error ERROR = ErrorFactory.create(

							ErrorCode.LICENSE_EXPIRED,


							"License has expired.",


							error);

				failOperations(operations, requestId, ERROR);

				break;

			}


			case EXPERT_SIGN_IN_KO_ALREADY_SIGNED_IN: {

				final Error ERROR = ErrorFactory.create(

							ErrorCode.ALREADY_SIGNED_IN,


							"Operator already signed in.",


							error);

				failOperations(operations, requestId, ERROR);

				break;

			}


			case EXPERT_SIGN_IN_KO_WRONG_DEVICE: {

				final Error ERROR = ErrorFactory.create(

							ErrorCode.WRONG_DEVICE_LICENSE,


							"License is not associated with this device.",


							error);

				failOperations(operations, requestId, ERROR);

				break;

			}


			case EXPERT_SIGN_IN_KO_WAITING_VALIDATION: {

				final Error ERROR = ErrorFactory.create(

							ErrorCode.WAITING_VALIDATION,


							"Waiting validation.",


							error);

				failOperations(operations, requestId, ERROR);

				break;

			}


			case EXPERT_SIGN_IN_KO_WRONG_PASSWORD: {

				final Error ERROR = ErrorFactory.create(

							ErrorCode.WRONG_PASSWORD,


							"Wrong credential.",


							error);

				failOperations(operations, requestId, ERROR);

				break;

			}

			// Any event type not listed above falls back to SocketEmitter.onMessage.
			default: {

				super.onMessage(socketManager, eventType, receivedData);


				break;

			}

		}


	}

}
