/*
 * Turns raw socket payloads into ReceivedData according to the event type fixed at construction.
 * parse first normalises the payload with toJsonObject. For most events it then reads the fields
 * itself, but for assistance start and stop and for chat room messages it hands the JSON to
 * abstract hooks that a subclass supplies. Most branches pair the parsed payload with the message
 * id from "msgid", while the meeting-started and start-requested branches pass null in that slot.
 * The manager is held through a weak reference.
 */
package com.dorvano.network.socket;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dorvano.data.AssistanceIncomingMessage;
import com.dorvano.data.AssistanceStartSessionData;
import com.dorvano.data.KeyValuePair;
import com.dorvano.data.MessageState2;
import com.dorvano.data.Peer;
import com.dorvano.data.TranslationSettings;
import agreement.AgreementEntry;
import agreement.CompanyAgreement;
import agreement.EntryType;
import agreement.PrivacyEntry;
import app.device.JsonUtils;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SocketEventHandler provides parsing and interpretation for messages it receives from the backend.
 */
public abstract class SocketEventHandler implements Blocks.BlockWithOptionalArray
{
	// ==================================================================================================================
	// MARK: Private Properties

	private final WeakReference<SocketManager2> managerRef;

	// ==================================================================================================================
	// MARK: Protected Properties

	@NonNull protected final SocketEventType eventType;

	// ==================================================================================================================
	// MARK: Constructor

	public SocketEventHandler(@NonNull SocketManager2 manager, @NonNull SocketEventType eventType)
	{
		this.eventType = eventType;
		this.managerRef = new WeakReference<>(manager);
	}

	// ==================================================================================================================
	// MARK: Static Methods

	public static JSONObject toJsonObject(Object object)
	{
		JSONObject result = JsonUtils.toJsonObject(object);

		// A null conversion result becomes an empty JSONObject, so every branch of parse and every
		// hook gets a non-null object to read keys from.
		return (result != null) ? result : new JSONObject();
	}

	// ==================================================================================================================
	// MARK: Getters

	public final SocketManager2 getManager()
	{
		// Returns null once the manager has been garbage-collected, so callers must check the
		// result before using it.
		return this.managerRef.get();
	}

	// ==================================================================================================================
	// MARK: Hierarchy Methods

	@NonNull
	public ReceivedData parse(Object object)
	{
		switch (this.eventType)
		{
			case ASSISTANCE_MEETING_STARTED:
			{
				// Get the data.
				JSONObject jsonObject = SocketEventHandler.toJsonObject(object);

				// Parse the data.
				String meetingId = JsonUtils.getStringOrDefault(jsonObject, "meetingid", null);

				// Return the result.
				return (new ReceivedData(meetingId, null));
			}
			case ASSISTANCE_MESSAGE_RECEIVED:
			{
				// Get the data.
				JSONObject jsonObject = SocketEventHandler.toJsonObject(object);

				// Parse the data.
				String messageId = JsonUtils.getStringOrDefault(jsonObject, "msgid", null);
				String sender = JsonUtils.getStringOrDefault(jsonObject, "sender", null);
				AssistanceIncomingMessage incomingMessage = null;
				// The message is built only when a sender is present and the "msg" string parses
				// to a JSON object. Otherwise the payload is null, but the message id is still
				// returned.
				if (sender != null)
				{
					// The message body is sent as a JSON string.
					JSONObject messageObject = JsonUtils.parseObject(JsonUtils.getStringOrDefault(jsonObject, "msg", null));
					if (messageObject != null)
					{
						incomingMessage = new AssistanceIncomingMessage(sender, messageObject);
					}
				}

				// Return the result.
				return (new ReceivedData(incomingMessage, messageId));
			}
			case ASSISTANCE_START_REQUESTED:
			{
				// Get the data.
				JSONObject jsonObject = SocketEventHandler.toJsonObject(object);

				// Parse the privacy options.
				JSONArray optionsArray = JsonUtils.getArrayOrNull("privacy_options", jsonObject);
				// A missing or empty privacy_options array gives a count of 0, which leaves
				// entries null and so the agreement null.
				int count = (optionsArray == null) ? 0 : optionsArray.length();
				ArrayList<AgreementEntry> entries = null;
				if (count != 0)
				{
					entries = new ArrayList<>(count);
					for (int i = 0; i < count; i++)
					{
						JSONObject entryObject = JsonUtils.getObjectAt(optionsArray, i);
						PrivacyEntry entry = null;
						if (entryObject != null)
						{
							String id = JsonUtils.getStringOrDefault(entryObject, "id", null);
							String text = JsonUtils.getStringOrDefault(entryObject, "text", null);
							// Options that are not objects or lack an id or text are skipped
							// rather than added as null. For example,
							// [{id:"a",text:"t",type:"media"},{id:"",text:"x"}] yields one
							// MULTIMEDIA entry.
							if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(text))
							{
								// Only the exact type string "media" selects MULTIMEDIA; a missing
								// or different type falls back to PRIVACY.
								EntryType type = Objects.equals(JsonUtils.getStringOrDefault(entryObject, "type", null), "media")
										? EntryType.MULTIMEDIA : EntryType.PRIVACY;
								entry = new PrivacyEntry(id, text, type);
							}
						}
						if (entry != null)
						{
							entries.add(entry);
						}
					}
				}

				// Parse the data.
				CompanyAgreement companyAgreement = (entries != null && !entries.isEmpty()) ? new CompanyAgreement(entries) : null;
				Peer peer = SocketDataConverter.parseOperator("operatorName", jsonObject);
				AssistanceStartSessionData result = new AssistanceStartSessionData(companyAgreement, peer);

				// Return the data.
				return (new ReceivedData(result, null));
			}
			case ASSISTANCE_STARTED:
				return this.handleAssistanceStarted(SocketEventHandler.toJsonObject(object));

			case ASSISTANCE_STOPPED:
				return this.handleAssistanceStopped(SocketEventHandler.toJsonObject(object));

			case CHAT_ROOM_MESSAGE_RECEIVED:
				return this.handleChatRoomMessage(SocketEventHandler.toJsonObject(object));

			case CHAT_ROOM_MESSAGE_UPDATED:
			{
				// Get the data.
				JSONObject jsonObject = SocketEventHandler.toJsonObject(object);

				// Parse the data.
				String messageId = JsonUtils.getStringOrDefault(jsonObject, "msgid", null);
				String chatMessageId = JsonUtils.getStringOrDefault(jsonObject, "chatmsgid", null);
				KeyValuePair messageStatus = null;
				// A status pair is produced only when chatmsgid is present and status maps to a
				// MessageState2; otherwise the payload is null.
				if (chatMessageId != null)
				{
					MessageState2 state = MessageState2.fromValue(JsonUtils.getStringOrDefault(jsonObject, "status", null));
					if (state != null)
					{
						messageStatus = new KeyValuePair(chatMessageId, state);
					}
				}

				// Return the result.
				return (new ReceivedData(messageStatus, messageId));
			}
			case CHAT_ROOM_TRANSLATION_SETTINGS_UPDATED:
			{
				// Get the data.
				JSONObject jsonObject = SocketEventHandler.toJsonObject(object);

				// Parse the data.
				String messageId = JsonUtils.getStringOrDefault(jsonObject, "msgid", null);
				TranslationSettings settings = TranslationSettings.fromJson(jsonObject, false);

				// Return the result.
				return (new ReceivedData(settings, messageId));
			}
			// Any other event keeps the original object as its payload; only the message id is
			// extracted from it.
			default:
			{
				// Get the data.
				JSONObject jsonObject = (JSONObject)Utilities.b(JSONObject.class, object);
				String messageId = SocketDataConverter.parseMessageId(jsonObject);

				// Return the result.
				return (new ReceivedData(object, messageId));
			}
		}
	}

	/**
	 * Subclass hooks for the three delegated event types. Each receives the object from
	 * toJsonObject and must return a non-null result.
	 */
	@NonNull public abstract ReceivedData handleAssistanceStarted(@NonNull JSONObject object);
	@NonNull public abstract ReceivedData handleAssistanceStopped(@NonNull JSONObject object);
	@NonNull public abstract ReceivedData handleChatRoomMessage(@NonNull JSONObject object);
}
