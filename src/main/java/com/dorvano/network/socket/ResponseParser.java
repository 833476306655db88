/*
 * Turns raw socket event data into ReceivedData results. parse switches on the handler's
 * eventType, converts the data with toJsonObject, and builds a typed payload through
 * SocketDataConverter and JsonUtils, adding the request's msgid where the case reads one. Event
 * types it does not name go to the base class's parse. The three handle methods take an already
 * converted JSONObject for assistance start, assistance stop and chat-room messages. The chat-room
 * one also walks the socket manager's owner chain to find the room name.
 */
package com.dorvano.network.socket;

import android.graphics.Color;

import com.dorvano.data.ChannelRename;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatChannelCreatedData;
import com.dorvano.data.ChatChannelInvitedOrKickedOrUpdatedData;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ContactEntry;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.ChatRoomMessageReceivedData;
import com.dorvano.data.Company;
import com.dorvano.data.ErrorInfo;
import com.dorvano.data.Expert;
import com.dorvano.data.LostPeerInfo;
import com.dorvano.data.ProfileInfo;
import com.dorvano.data.QueuedCustomer;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.device.IsoDateConverter;
import app.device.JsonUtils;

public final class ResponseParser extends SocketEventHandler {
    public ResponseParser(SocketManager2 socketManager, SocketEventType workflow) {
        super(socketManager, workflow);
    }

    @Override
    public final ReceivedData parse(Object socketEventData) {
        String msgId;

        // Every named case returns directly, so only event types missing from this switch reach
        // the base class fallback below.
        switch (eventType) {
            case ASSISTANCE_STARTED_ERROR:
            case CHAT_MESSAGE_SEND_ERROR:
            case EXPERT_CHAT_CHANNEL_CREATE_ERROR:
            case EXPERT_CHAT_CHANNEL_DELETE_ERROR:
            case EXPERT_CHAT_CHANNEL_INFO_ERROR:
            case EXPERT_CHAT_CHANNEL_INVITE_ERROR:
            case EXPERT_CHAT_CHANNEL_KICK_ERROR:
            case EXPERT_CHAT_CHANNEL_LEAVE_ERROR:
            case EXPERT_CHAT_CHANNEL_MESSAGES_ERROR:
            case EXPERT_CHAT_CHANNEL_RENAME_ERROR:
            case EXPERT_CHAT_CHANNELS_ERROR:
            case EXPERT_CHAT_CHANNELS_SEARCH_ERROR:
            case EXPERT_CHAT_CHANNEL_UPDATE_CUST_STICKY_CODE_ERROR:
            case EXPERT_CHAT_OPERATORS_ERROR:
            // The *_KO replies carry the same {msgid, error} shape: ExpertSocketEmitter makes the
            // parsed error the cause of the error it fails the request with.
            case EXPERT_SIGN_IN_KO_WRONG_PASSWORD:
            case EXPERT_SIGN_IN_KO_ALREADY_SIGNED_IN:
            case EXPERT_SIGN_IN_KO_INVALID_LICENSE:
            case EXPERT_SIGN_IN_KO_LICENSE_EXPIRED:
            case EXPERT_SIGN_IN_KO_WRONG_DEVICE:
            case EXPERT_SIGN_IN_KO_WAITING_VALIDATION:
            case EXPERT_LICENSE_CHECK_KO:
            case EXPERT_SIGN_OUT_KO:
            case EXPERT_ASSISTANCE_REQUEST_KO:
            case EXPERT_ASSISTANCE_REQUEST_KO_CUSTOMER_BANNED:
            case EXPERT_ASSISTANCE_REQUEST_KO_CUSTOMER_BUSY:
            case EXPERT_ASSISTANCE_REQUEST_KO_DENIED:
            case EXPERT_ASSISTANCE_REQUEST_KO_INVALID_CUSTOMER:
            case EXPERT_ASSISTANCE_REQUEST_KO_NO_LICENSE:
            case EXPERT_ASSISTANCE_ACCEPT_KO:
            case EXPERT_ASSISTANCE_END_KO:
            case EXPERT_CALL_START_KO:
            case EXPERT_CALL_END_KO:
            case EXPERT_CHAT_CHANNEL_LIST_KO:
            case EXPERT_CHAT_CHANNEL_JOIN_KO:
            case EXPERT_CHAT_CHANNEL_LEAVE_KO:
            case EXPERT_CHAT_CHANNEL_MEMBERS_KO:
            case EXPERT_CHAT_CHANNEL_HISTORY_KO:
            case EXPERT_CONTACTS_KO:
            case EXPERT_PROFILE_KO:
            case EXPERT_SETTINGS_KO:
            case EXPERT_SESSION_HISTORY_KO:
            case EXPERT_STATUS_UPDATE_KO:
            case JOIN_CHAT_ROOM_ERROR: {
                // Every error and *_KO reply gets an Error payload. A missing "error" object is
                // passed to parseError as null, and msgid is null when its key is absent.
                JSONObject response = toJsonObject(socketEventData);
                msgId = JsonUtils.getStringOrDefault(response, "msgid", null);
                Error error = SocketDataConverter.parseError(
                        JsonUtils.getObjectOrNull("error", response)
                );
                return new ReceivedData(error, msgId);
            }
            case EXPERT_CHAT_CHANNELS_OK:
            case EXPERT_CHAT_CHANNELS_SEARCH_OK: {
                JSONObject response = toJsonObject(socketEventData);

                // A missing "channels" array gives a null payload rather than an empty one. An
                // empty [] still gives a zero-length array, so absence and emptiness stay
                // distinct.
                JSONArray channelsJsonArray = JsonUtils.getArrayOrNull("channels", response);
                HashSet<ChatChannel> channels;
                if (channelsJsonArray == null) {
                    channels = null;
                } else {
                    int length = channelsJsonArray.length();
                    // The HashSet drops channels equal to one already added and does not keep the
                    // server's order. Entries that parseChannel returns as null are skipped, so
                    // five entries with one unparsable give at most four channels.
                    channels = new HashSet<>(length);
                    for (int i = 0; i < length; i++) {
                        ChatChannel channel = SocketDataConverter.parseChannel(
                                JsonUtils.getObjectAt(channelsJsonArray, i)
                        );
                        if (channel != null) {
                            channels.add(channel);
                        }
                    }
                }

                msgId = JsonUtils.getStringOrDefault(response, "msgid", null);

                // Converted to ChatChannel[], so this payload is an Object[] like the operator and
                // message results.
                Object[] payload = channels != null ? channels.toArray(new ChatChannel[0]) : null;
                return new ReceivedData(payload, msgId);
            }
            case EXPERT_CHAT_CHANNEL_CREATE_OK: {
                JSONObject response = toJsonObject(socketEventData);
                ChatChannel channel = new ChatChannel();
                // optStringOrDefault falls back to "" when channelid is absent, so the new
                // channel's id is not null even on a sparse reply.
                channel.setChannelId(JsonUtils.optStringOrDefault(response, "channelid", ""));

                JSONArray exceptions = JsonUtils.getArrayOrNull("exceptions", response);
                // Failures for individual invitees, keyed by email, travel alongside the channel
                // in ChatChannelCreatedData.
                HashMap<String, Error> errors = SocketDataConverter.parseErrorsByEmail(exceptions);

                msgId = JsonUtils.getStringOrDefault(response, "msgid", null);

                ChatChannelCreatedData data = new ChatChannelCreatedData(channel, errors);
                return new ReceivedData(data, msgId);
            }
            case EXPERT_CHAT_CHANNEL_DELETE_OK: {
                JSONObject response = toJsonObject(socketEventData);
                msgId = JsonUtils.getStringOrDefault(response, "msgid", null);
                // The payload is only the deleted channel's id string, which is null if the reply
                // lacks channelid.
                String channelId = JsonUtils.getStringOrDefault(response, "channelid", null);
                return new ReceivedData(channelId, msgId);
            }
            case EXPERT_CHAT_OPERATORS_OK: {
                JSONObject response = toJsonObject(socketEventData);

                // When the "operators" array is absent the payload becomes null, not an empty
                // array, matching the channel-list case.
                HashSet<ContactEntry> operators = SocketDataConverter.parseOperators(
                        JsonUtils.getArrayOrNull("operators", response)
                );

                msgId = JsonUtils.getStringOrDefault(response, "msgid", null);

                Object[] payload = operators != null
                        ? operators.toArray(new ContactEntry[0])
                        : null;
                return new ReceivedData(payload, msgId);
            }
            case EXPERT_CHAT_CHANNEL_INFO_OK: {
                JSONObject response = toJsonObject(socketEventData);
                msgId = JsonUtils.getStringOrDefault(response, "msgid", null);
                // The info reply is itself the channel object, so the whole response goes to
                // parseChannel rather than a nested key.
                ChatChannel channel = SocketDataConverter.parseChannel(response);
                return new ReceivedData(channel, msgId);
            }
            // The expert's network manager takes a remote invite, kick or update under CHAT_CHANNEL_CHANGED.
            case CHAT_CHANNEL_CHANGED:
            case EXPERT_CHAT_CHANNEL_INVITE_OK:
            case EXPERT_CHAT_CHANNEL_KICK_OK: {
                JSONObject response = toJsonObject(socketEventData);

                // All three events share one shape: the affected channel id, possibly null, plus
                // the failures keyed by email from the "exceptions" array.
                String channelId = JsonUtils.getStringOrDefault(response, "channelid", null);

                JSONArray exceptionsJsonArray = JsonUtils.getArrayOrNull("exceptions", response);
                Map<String, Error> exceptions = SocketDataConverter.parseErrorsByEmail(
                        exceptionsJsonArray
                );

                msgId = JsonUtils.getStringOrDefault(response, "msgid", null);

                ChatChannelInvitedOrKickedOrUpdatedData payload;
                payload = new ChatChannelInvitedOrKickedOrUpdatedData(channelId, exceptions);

                return new ReceivedData(payload, msgId);
            }
            case EXPERT_CHAT_CHANNEL_REMOTE_INVITE: {
                JSONObject response = toJsonObject(socketEventData);

                ChatChannel channel = new ChatChannel();
                // Only the id and topic are filled in, and the topic is read from the reply's
                // "name" key.
                channel.setChannelId(JsonUtils.optStringOrDefault(response, "channelid", ""));
                channel.setTopic(JsonUtils.getStringOrDefault(response, "name", null));

                msgId = JsonUtils.getStringOrDefault(response, "msgid", null);

                return new ReceivedData(channel, msgId);
            }
            case EXPERT_CHAT_CHANNEL_REMOTE_KICK: {
                JSONObject response = toJsonObject(socketEventData);

                JSONArray exceptionsJsonArray = JsonUtils.getArrayOrNull("exceptions", response);
                Map<String, Error> exceptions = SocketDataConverter.parseErrorsByEmail(
                        exceptionsJsonArray
                );

                msgId = JsonUtils.getStringOrDefault(response, "msgid", null);

                ChatChannelInvitedOrKickedOrUpdatedData payload;
                // This case never reads channelid, so the payload's channel id is always null and
                // only the exceptions map carries data.
                payload = new ChatChannelInvitedOrKickedOrUpdatedData(null, exceptions);

                return new ReceivedData(payload, msgId);
            }
            case EXPERT_CHAT_CHANNEL_MESSAGES_OK: {
                JSONObject response = toJsonObject(socketEventData);

                JSONArray messagesJsonArray = JsonUtils.getArrayOrNull("messages", response);
                ArrayList<ChatMessage> messages;
                if (messagesJsonArray == null) {
                    messages = null;
                } else {
                    int length = messagesJsonArray.length();
                    // The ArrayList keeps the server's message order, unlike the channel set
                    // above. Null results from parseChatMessage are dropped, so the array can be
                    // shorter than the JSON one.
                    messages = new ArrayList<>(length);
                    for (int i = 0; i < length; i++) {
                        ChatMessage message = SocketDataConverter.parseChatMessage(
                                JsonUtils.getObjectAt(messagesJsonArray, i)
                        );
                        if (message != null) {
                            messages.add(message);
                        }
                    }
                }

                msgId = JsonUtils.getStringOrDefault(response, "msgid", null);

                Object[] payload = messages != null
                        ? messages.toArray(new ChatMessage[0])
                        : null;

                return new ReceivedData(payload, msgId);
            }
            // The expert's network manager takes a channel message under CHAT_MESSAGE_RECEIVED.
            case CHAT_MESSAGE_RECEIVED:
            case EXPERT_CHAT_CHANNEL_MESSAGE_RECEIVE: {
                JSONObject response = toJsonObject(socketEventData);
                // The message sits under the "msg" key, and when that key is absent
                // parseChatMessage receives null.
                ChatMessage message = SocketDataConverter.parseChatMessage(
                        JsonUtils.getObjectOrNull("msg", response)
                );

                msgId = JsonUtils.getStringOrDefault(response, "msgid", null);

                return new ReceivedData(message, msgId);
            }
            case EXPERT_CHAT_CHANNEL_RENAME_OK_REMOTE: {
                JSONObject response = toJsonObject(socketEventData);

                // All three values fall back to "" rather than null, so ChannelRename never
                // receives a null from a missing key.
                String channelId = JsonUtils.optStringOrDefault(response, "channelid", "");
                String newName = JsonUtils.optStringOrDefault(response, "newname", "");
                String oldName = JsonUtils.optStringOrDefault(response, "oldname", "");

                msgId = JsonUtils.getStringOrDefault(response, "msgid", null);

                ChannelRename rename = new ChannelRename(channelId, newName, oldName);
                return new ReceivedData(rename, msgId);
            }
            case EXPERT_CHAT_CHANNEL_UPDATE_CUST_STICKY_CODE_OK_REMOTE: {
                JSONObject response = toJsonObject(socketEventData);
                msgId = JsonUtils.getStringOrDefault(response, "msgid", null);

                String stickyCode = JsonUtils.optStringOrDefault(response, "sticky_code", "");
                String lastConnectionStr = JsonUtils.getStringOrDefault(
                        response,
                        "last_connection",
                        null
                );
                // last_connection is an ISO 8601 string. A missing key passes null to
                // parseIso8601.
                Date lastConnection = IsoDateConverter.parseIso8601(lastConnectionStr);
                // The "online" flag becomes clientAvailable, with JsonUtils supplying its default
                // when the key is absent.
                boolean clientAvailable = JsonUtils.optBooleanOrDefault("online", response);

                ChatRoomCustomerUpdate update = new ChatRoomCustomerUpdate(
                        stickyCode,
                        lastConnection,
                        clientAvailable
                );

                return new ReceivedData(update, msgId);
            }
            case PROFILE_BY_EMAIL_OK:
            case PROFILE_UPDATED:
                // The profile and queue cases never read msgid, so their results always carry a
                // null msgid.
                JSONObject profileJson = toJsonObject(socketEventData);
                ProfileInfo profileInfo = ProfileInfo.fromJson(profileJson);
                return new ReceivedData(profileInfo, null);
            case QUEUE_LIST_OK:
            case QUEUE_UPDATED:
                JSONObject queueListJson = toJsonObject(socketEventData);
                JSONArray customersJsonArray = JsonUtils.getArrayOrNull(
                        "userslist",
                        queueListJson
                );
                // The customers come from the "userslist" array, which is passed as null when that
                // key is absent.
                QueuedCustomer[] queuedCustomers = SocketDataConverter.parseQueuedCustomers(
                        customersJsonArray
                );
                return new ReceivedData(queuedCustomers, null);
            case EXPERT_SIGN_IN_OK:
                // The sign-in reply is flat: company and operator fields sit side by side at the
                // top level and are split into a Company and an Expert here.
                JSONObject expertSignInJson = toJsonObject(socketEventData);
                Expert expert = new Expert();
                Company company1 = new Company(
                        JsonUtils.optStringOrDefault(expertSignInJson, "company_code", "")
                );
                Boolean chatAllowed = JsonUtils.getBooleanOrNull(
                        "company_chat_allowed",
                        expertSignInJson
                );
                // chatAllowed becomes TRUE whenever getBooleanOrNull gives null. For example,
                // "company_chat_allowed": false gives FALSE, but a reply without the key gives
                // TRUE.
                company1.chatAllowed = chatAllowed != null ? chatAllowed : Boolean.TRUE;
                company1.name = JsonUtils.getStringOrDefault(expertSignInJson, "company_name", null);
                company1.id = JsonUtils.getStringOrDefault(expertSignInJson, "company_id", null);
                expert.company = company1;
                // numeriqid is stored in customerCode and operator_id in id. The remaining string
                // fields are null when their keys are absent.
                expert.customerCode = JsonUtils.getStringOrDefault(expertSignInJson, "numeriqid", null);
                expert.customerWebToken =
                        JsonUtils.getStringOrDefault(expertSignInJson, "customer_webtoken", null);
                expert.firstName =
                        JsonUtils.getStringOrDefault(expertSignInJson, "first_name", null);
                expert.lastName =
                        JsonUtils.getStringOrDefault(expertSignInJson, "last_name", null);
                expert.licenseType =
                        JsonUtils.getStringOrDefault(expertSignInJson, "license_type", null);
                expert.id =
                        JsonUtils.getStringOrDefault(expertSignInJson, "operator_id", null);
                expert.webToken = JsonUtils.getStringOrDefault(expertSignInJson, "webtoken", null);
                return new ReceivedData(expert, null);
        }

        // Event types this class does not handle get the base class's generic parsing.
        return super.parse(socketEventData);
    }

    @Override
    public final ReceivedData handleAssistanceStopped(JSONObject response) {
        // Without an assistanceid the payload is null, so every LostPeerInfo built here has a
        // non-null id.
        String assistanceId = JsonUtils.getStringOrDefault(response, "assistanceid", null);
        LostPeerInfo lostPeerInfo;

        if (assistanceId == null) {
            lostPeerInfo = null;
        } else {
            // The lostpeer flag is read only once an id is known, and JsonUtils supplies the
            // default when it is absent.
            boolean lostPeer = JsonUtils.optBooleanOrDefault("lostpeer", response);

            lostPeerInfo = new LostPeerInfo(assistanceId, lostPeer);
        }

        return new ReceivedData(lostPeerInfo, null);
    }

    @Override
    public final ReceivedData handleAssistanceStarted(JSONObject response) {
        ErrorInfo errorInfo;

        // The "customer" flag picks one of two ways to build the ErrorInfo payload.
        if (JsonUtils.optBooleanOrDefault("customer", response)) {
            // For a customer, SocketDataConverter builds the object from the company config, and
            // the customer flag is then forced to true.
            errorInfo = SocketDataConverter.parseCompanyConfig(response);
            errorInfo.customer = true;
        } else {
            // Otherwise the fields are read one by one from the peer's device, call and ICE
            // settings in the response.
            errorInfo = new ErrorInfo();
            errorInfo.appVersion = JsonUtils.getStringOrDefault(response, "appversion", null);
            errorInfo.callConfig = SocketDataConverter.parseCallConfig(
                    JsonUtils.getObjectOrNull("videoParm", response)
            );
            errorInfo.deviceModel = JsonUtils.getStringOrDefault(response, "devicemodel", null);
            String drawColorStr = JsonUtils.getStringOrDefault(response, "drawcolor", null);

            Integer drawColor = null;
            if (drawColorStr != null) {
                try {
                    // A leading '#' is added when missing, so "ff0000" becomes "#ff0000" and
                    // parses to 0xFFFF0000. A value parseColor rejects, such as "zz", throws
                    // IllegalArgumentException and leaves drawColor null.
                    if (!drawColorStr.startsWith("#")) {
                        drawColorStr = "#" + drawColorStr;
                    }

                    drawColor = Color.parseColor(drawColorStr);
                } catch (IllegalArgumentException ignored) {}
            }

            errorInfo.drawColor = drawColor;
            errorInfo.iceServers = SocketDataConverter.parseIceServers(
                    JsonUtils.getObjectOrNull("rtcpeerconfig", response)
            );
            errorInfo.meeting = JsonUtils.optBooleanOrDefault("meeting", response);

            // role defaults to "host", so a missing role gives host = true, while any other value,
            // such as "guest", gives false.
            String role = JsonUtils.optStringOrDefault(response, "role", "host");
            errorInfo.host = role.equals("host");

            // This branch always sets webClient to false.
            errorInfo.webClient = false;
            errorInfo.osType = JsonUtils.getStringOrDefault(response, "ostype", null);
            errorInfo.osVersion = JsonUtils.getStringOrDefault(response, "osversion", null);
            errorInfo.username = SocketDataConverter.parseOperator("username", response);
            // The assistanceId falls back to "" rather than null when the key is absent.
            errorInfo.assistanceId = JsonUtils.optStringOrDefault(response, "assistanceid", "");
        }

        return new ReceivedData(errorInfo, null);
    }

    @Override
    public final ReceivedData handleChatRoomMessage(JSONObject response) {
        String msgId = JsonUtils.getStringOrDefault(response, "msgid", null);

        // Stays null unless both the manager and its owner exist. msgid is read either way, so the
        // result can still be matched to a request.
        ChatRoomMessageReceivedData receivedData = null;

        SocketManager2 manager = getManager();

        if (manager != null) {
            SocketCallback owner = manager.getOwner();

            // The owner must be an AbstractSocketController here, or the cast throws
            // ClassCastException.
            if (owner != null) {
                //noinspection ConstantConditions
                KeyedName socketable = ((AbstractSocketController) owner).getOwner();

                // When the controller has no owner, the room name passed on below is null.
                String roomName = socketable != null ? socketable.getName() : null;

                // The result of Utilities.j is cast to ChatRoomMessageReceivedData, so any other
                // type would throw ClassCastException.
                receivedData = (ChatRoomMessageReceivedData) Utilities.j(
                        roomName,
                        new JsonFieldResolver(response, 0)
                );
            }
        }

        return new ReceivedData(receivedData, msgId);
    }
}
