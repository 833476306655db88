/*
 * Converts payloads of customer socket events into ReceivedData results;
 * CustomerExpertSocketReceiver creates one instance per event type when its owner is not an
 * ExpertSocketController. Three handler overrides cover assistance start, assistance stop and chat
 * room messages. parse switches on the inherited eventType and builds company, queue, sign-in,
 * sign-up, account and search results. Fields are read through JsonUtils helpers with explicit
 * defaults, so each case states what an absent field becomes. The queue PIN failure case also
 * downloads link icons while parsing, so that call blocks the calling thread for the length of
 * each download.
 */
package com.dorvano.network.socket;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.dorvano.data.AgreementData;
import com.dorvano.data.AssistanceKickedData;
import com.dorvano.data.AssistanceQueueExpertData;
import com.dorvano.data.AssistanceQueueGroupData;
import com.dorvano.data.AssistanceQueueListsData;
import com.dorvano.data.ChatRoomMessageReceivedData;
import com.dorvano.data.Company;
import com.dorvano.data.CompanyOperatorData;
import com.dorvano.data.ErrorInfo;
import com.dorvano.data.Customer2;
import com.dorvano.data.DisconnectReason;
import com.dorvano.data.PresenceStatus;
import com.dorvano.data.Session;
import com.dorvano.network.data.customer.AssistanceValidateQueuePINError;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.utilities.Utilities;

import errors.ErrorCode;
import app.responses.SignInResult;
import app.responses.SignUpResult;
import models.QueueItem;
import app.device.JsonUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns socket events for customers into ReceivedData results. Event types it does not handle go to
 * the base parser, and a ReceivedData's second argument carries the response's msgid where one is
 * read.
 */
public final class CustomerMessageParser
        extends SocketEventHandler
{
    /**
     * Both arguments go to the base handler, and the eventType given here is the value parse later
     * switches on.
     */
    public CustomerMessageParser
            (
                    final SocketManager2 manager,
                    final SocketEventType eventType
            )
    {
        super(manager, eventType);
    }

    @Override
    public final ReceivedData handleAssistanceStarted(final JSONObject object)
    {
        // parseCompanyConfig builds the ErrorInfo from the payload, and the customer flag is then
        // written on that result, so it must not be null.
        final ErrorInfo errorInfo = SocketDataConverter.parseCompanyConfig(object);
        // The customer form of the event says so, as the expert parser reads it too.
        errorInfo.customer = JsonUtils.optBooleanOrDefault("customer", object);
        return new ReceivedData(errorInfo, null);
    }

    @Override
    public final ReceivedData handleAssistanceStopped(final JSONObject object)
    {
        // A missing assistance id falls back to an empty string and is paired with the
        // iceDisconnected flag in the Session.
        final String assistanceID = JsonUtils.optStringOrDefault(object, "assistanceid", "");
        final boolean iceDisconnected = JsonUtils.optBooleanOrDefault("iceDisconnected", object);
        final Session session = new Session(assistanceID, iceDisconnected);
        return new ReceivedData(session, null);
    }

    @Override
    public final ReceivedData handleChatRoomMessage(final JSONObject object)
    {
        // The msgid is read before anything else, so it is still returned when no message can be
        // built.
        final String msgID = JsonUtils.getStringOrDefault(object, "msgid", null);
        final SocketManager2 manager = getManager();
        // The message is read for the signed-in customer, the key of the controller's owner.
        final SocketCallback owner = manager != null ? manager.getOwner() : null;
        // The manager's owner is cast to AbstractSocketController without a check, so it must be
        // one; that controller's own owner gives the customer key.
        final KeyedName user = owner != null ? ((AbstractSocketController) owner).getOwner() : null;
        // A message is built only when a customer key exists; AgreementData.fromCustomerSocket
        // reads the payload for that key and is given a ChatMessageCallback holding the payload,
        // owner and manager, and the result is cast to ChatRoomMessageReceivedData.
        final ChatRoomMessageReceivedData message = user != null && user.getKey() != null
                ? (ChatRoomMessageReceivedData) Utilities.j(AgreementData.fromCustomerSocket(user.getKey(), object), new ChatMessageCallback(object, owner, manager))
                : null;
        // The message is null when there is no manager, no signed-in customer or no valid message.
        return new ReceivedData(message, msgID);
    }

    @Override
    public final ReceivedData parse(final Object data)
    {
        // Each case turns data into JSON with toJsonObject or toJsonArray. Only the request and
        // action, queue lists, queue PIN failure and company cases pass a msgid; every other case
        // passes null.
        switch (eventType)
        {
            case CUSTOMER_COMPANY_DATA_DONE:
            {
                final JSONObject response = toJsonObject(data);
                final String companyName = JsonUtils.getStringOrDefault(response, "company_name", null);
                final String groupName = JsonUtils.getStringOrDefault(response, "group_name", null);
                final Integer operatorsCount = JsonUtils.optIntOrDefault("opersnum", response);
                // The operator's first and last names come from this nested object, which may be
                // absent from the response.
                final JSONObject operator = JsonUtils.getObjectOrNull("operator", response);
                final String firstName = JsonUtils.getStringOrDefault(operator, "first_name", null);
                final String lastName = JsonUtils.getStringOrDefault(operator, "last_name", null);
                // Unboxing needs optIntOrDefault to return a non-null Integer for opersnum, or
                // this line throws NullPointerException.
                final int count = operatorsCount;
                final CompanyOperatorData companyData = new CompanyOperatorData(companyName, groupName, firstName, lastName, count);
                return new ReceivedData(companyData, null);
            }

            // Request and action results share one shape, a msgid plus an error object; the error
            // JSON goes to parseError as found, including when it is absent.
            case CUSTOMER_REQUEST_DONE:
            case CUSTOMER_ACTION_DONE:
                {
                    final JSONObject response = toJsonObject(data);
                    final String msgID = JsonUtils.getStringOrDefault(response, "msgid", null);
                    final Error error = SocketDataConverter.parseError(JsonUtils.getObjectOrNull("error", response));
                    return new ReceivedData(error, msgID);
                }

            case CUSTOMER_ASSISTANCE_QUEUE_LISTS_DONE:
                {
                    final JSONObject response = toJsonObject(data);
                    final String msgId = JsonUtils.getStringOrDefault(response, "msgid", null);

                    final List<AssistanceQueueExpertData> expertData;
                    // An expert is kept only with a non-empty operator_email and a status that
                    // PresenceStatus.fromValue recognises; missing names become empty strings. For
                    // example, three entries where one lacks an email give two experts.
                    final JSONArray expertArray = JsonUtils.getArrayOrNull("operators", response);
                    // An absent array yields the immutable empty list rather than null, so later
                    // code never sees a null list.
                    if (expertArray == null) expertData = Collections.emptyList();
                    else
                    {
                        final int length = expertArray.length();
                        expertData = new ArrayList<>(length);
                        for (int index = 0; index < length; index++)
                        {
                            final JSONObject jsonExpert = JsonUtils.getObjectAtOrNull(expertArray, index);
                            if (jsonExpert == null) continue;
                            final String email = JsonUtils.getStringOrDefault(jsonExpert, "operator_email", null);
                            if (TextUtils.isEmpty(email)) continue;
                            final PresenceStatus availability = PresenceStatus.fromValue(JsonUtils.getStringOrDefault(jsonExpert, "status", null));
                            if (availability == null) continue;
                            final String first = JsonUtils.optStringOrDefault(jsonExpert, "operator_name", "");
                            final String last = JsonUtils.optStringOrDefault(jsonExpert, "operator_lastname", "");
                            expertData.add(new AssistanceQueueExpertData(email, first, last, availability));
                        }
                    }

                    final List<AssistanceQueueGroupData> groupData;
                    // Groups follow the expert rules: a non-empty group_id and a known status are
                    // required, info may stay null and group_name defaults to empty.
                    final JSONArray groupArray = JsonUtils.getArrayOrNull("groups", response);
                    if (groupArray == null) groupData = Collections.emptyList();
                    else
                    {
                        final int length = groupArray.length();
                        groupData = new ArrayList<>(length);
                        for (int index = 0; index < length; index++)
                        {
                            final JSONObject jsonGroup = JsonUtils.getObjectAtOrNull(groupArray, index);
                            if (jsonGroup == null) continue;
                            final String id = JsonUtils.getStringOrDefault(jsonGroup, "group_id", null);
                            if (TextUtils.isEmpty(id)) continue;
                            final PresenceStatus availability = PresenceStatus.fromValue(JsonUtils.getStringOrDefault(jsonGroup, "status", null));
                            if (availability == null) continue;
                            final String description = JsonUtils.getStringOrDefault(jsonGroup, "info", null);
                            final String name = JsonUtils.optStringOrDefault(jsonGroup, "group_name", "");
                            groupData.add(new AssistanceQueueGroupData(id, name, description, availability));
                        }
                    }

                    final List<String> phones;
                    // Each phone entry is an object with a phone field; entries without one are
                    // dropped, so the list can be shorter than the array.
                    final JSONArray phoneArray = JsonUtils.getArrayOrNull("phones", response);
                    if (phoneArray == null) phones = Collections.emptyList();
                    else
                    {
                        final int length = phoneArray.length();
                        phones = new ArrayList<>(length);
                        for (int index = 0; index < length; index++)
                        {
                            final String phone = JsonUtils.getStringOrDefault(JsonUtils.getObjectAtOrNull(phoneArray, index), "phone", null);
                            if (phone != null) phones.add(phone);
                        }
                    }

                    // The constructor takes groups first, then experts, then phones, which differs
                    // from the order they are read in.
                    final AssistanceQueueListsData listsData = new AssistanceQueueListsData(groupData, expertData, phones);
                    return new ReceivedData(listsData, msgId);
                }

            case CUSTOMER_ASSISTANCE_KICKED:
            {
                final JSONObject jsonObject = toJsonObject(data);
                final boolean exitOnly = JsonUtils.optBooleanOrDefault("exitonly", jsonObject);
                final String valueString = JsonUtils.optStringOrDefault(jsonObject, "reason", "");
                // The reason text is compared with each DisconnectReason's wireValue; a missing
                // reason reads as an empty string, and text matching no wireValue leaves reason
                // null in the kicked data.
                DisconnectReason reason = null;
                for (final DisconnectReason candidate : DisconnectReason.values())
                {
                    if (candidate.wireValue.equals(valueString))
                    {
                        reason = candidate;
                        break;
                    }
                }
                final AssistanceKickedData kickedData = new AssistanceKickedData(exitOnly, reason);
                return new ReceivedData(kickedData, null);
            }

            case CUSTOMER_VALIDATE_QUEUE_PIN_FAILED:
            {
                final JSONObject jsonObject = toJsonObject(data);
                final String msgId = JsonUtils.getStringOrDefault(jsonObject, "msgid", null);
                // optJSONObject gives null when error is absent; the code then falls back to the
                // UNKNOWN_ERROR code and the error text stays null.
                final JSONObject jsonError = jsonObject.optJSONObject("error");
                Integer code = JsonUtils.getIntOrNull("code", jsonError);
                final Integer unknownCode = ErrorCode.UNKNOWN_ERROR.getCode();
                if (code == null) code = unknownCode;
                final String errorText = JsonUtils.getStringOrDefault(jsonError, "text", null);

                final List<QueueItem> links;
                // A link is kept only with non-empty link_text, link_url and icon_url, parsed URIs
                // and an icon that downloads and decodes; any failure is logged through
                // logDecodeFailure and that link is skipped. For example, two links where one icon
                // fails give a one-element list.
                final JSONArray jsonLinks = jsonObject.optJSONArray("links");
                if (jsonLinks == null) links = Collections.emptyList();
                else
                {
                    final int length = jsonLinks.length();
                    final List<QueueItem> linkList = new ArrayList<>(length);
                    for (int index = 0; index < length; index++)
                    {
                        final JSONObject jsonLink = jsonLinks.optJSONObject(index);
                        if (jsonLink == null) continue;

                        final String linkText = JsonUtils.getStringOrDefault(jsonLink, "link_text", null);
                        if (TextUtils.isEmpty(linkText))
                        {
                            AssistanceValidateQueuePINError.logDecodeFailure("missing 'link_text'", "");
                            continue;
                        }
                        final String linkURL = JsonUtils.getStringOrDefault(jsonLink, "link_url", null);
                        if (TextUtils.isEmpty(linkURL))
                        {
                            AssistanceValidateQueuePINError.logDecodeFailure("missing 'link_url'", "");
                            continue;
                        }
                        final String iconURL = JsonUtils.getStringOrDefault(jsonLink, "icon_url", null);
                        if (TextUtils.isEmpty(iconURL))
                        {
                            AssistanceValidateQueuePINError.logDecodeFailure("missing 'icon_url'", "");
                            continue;
                        }

                        // Both URIs are checked before the download, so a bad address is logged
                        // without any network access.
                        final Uri linkURI = Uri.parse(linkURL);
                        if (linkURI == null)
                        {
                            AssistanceValidateQueuePINError.logDecodeFailure("link URI not valid", "linkURI = '" + linkURL + "'");
                            continue;
                        }
                        final Uri iconURI = Uri.parse(iconURL);
                        if (iconURI == null)
                        {
                            AssistanceValidateQueuePINError.logDecodeFailure("icon URI not valid", "iconURI = '" + iconURL + "'");
                            continue;
                        }

                        // Downloads the link icon; any failure leaves the icon missing.
                        Bitmap icon;
                        // A blocking network read runs here for each link, and try-with-resources
                        // closes the stream on every path.
                        try (InputStream stream = new URL(iconURI.toString()).openStream())
                        {
                            // decodeStream returns null for data it cannot decode, which the check
                            // below treats the same as a failed download.
                            icon = BitmapFactory.decodeStream(stream);
                        }
                        catch (Exception exception)
                        {
                            icon = null;
                        }

                        if (icon != null) linkList.add(new QueueItem(linkText, icon, linkURI));
                        else AssistanceValidateQueuePINError.logDecodeFailure("icon not found", "iconURI = '" + iconURL + "'");
                    }
                    links = linkList;
                }

                // Text and title come from the top-level object, not from error, and default to
                // empty strings.
                final String description = jsonObject.optString("text", "");
                final String title = jsonObject.optString("title", "");
                // code is non-null here because of the UNKNOWN_ERROR fallback, so this unboxing is
                // always possible.
                final int errorCode = code;
                final AssistanceValidateQueuePINError queuePINError = new AssistanceValidateQueuePINError(errorCode, errorText, title, description, links);
                return new ReceivedData(queuePINError, msgId);
            }

            case CUSTOMER_COMPANY_DONE:
            {
                final JSONObject result = toJsonObject(data);
                final String msgID = JsonUtils.getStringOrDefault(result, "msgid", null);
                // Company.fromJson reads the whole response, the same object the msgid came from.
                final Company company = Company.fromJson(result);
                return new ReceivedData(company, msgID);
            }

            case CUSTOMER_WEB_TOKEN_DONE:
            {
                // The result is only the token string, which is null when the webtoken field is
                // absent.
                final String webToken = JsonUtils.getStringOrDefault(toJsonObject(data), "webtoken", null);
                return new ReceivedData(webToken, null);
            }

            case CUSTOMER_NUMERIQ_ID_DONE:
            {
                final String numeriqId = JsonUtils.getStringOrDefault(toJsonObject(data), "numeriqid", null);
                return new ReceivedData(numeriqId, null);
            }

            case CUSTOMER_SIGN_IN_DONE:
            {
                final JSONObject response = toJsonObject(data);
                // A missing numeriqid gives an empty-string id; names and web token may stay null,
                // while shuser and comforcomcode go alongside the customer in SignInResult.
                final String numeriqId = JsonUtils.optStringOrDefault(response, "numeriqid", "");
                final Customer2 customer = new Customer2(numeriqId);
                customer.firstName = JsonUtils.getStringOrDefault(response, "firstname", null);
                customer.lastName = JsonUtils.getStringOrDefault(response, "lastname", null);
                customer.webToken = JsonUtils.getStringOrDefault(response, "webtoken", null);
                final boolean shUser = JsonUtils.optBooleanOrDefault("shuser", response);
                final String comForComCode = JsonUtils.getStringOrDefault(response, "comforcomcode", null);
                final SignInResult result = new SignInResult(customer, shUser, comForComCode);
                return new ReceivedData(result, null);
            }

            case CUSTOMER_GUEST_SIGN_IN_DONE:
            {
                final JSONObject response = toJsonObject(data);
                // A guest has no id, so the no-argument constructor is used and the customer is
                // flagged guest; SignInResult gets false and null for its other two fields.
                final Customer2 customer = new Customer2();
                customer.firstName = JsonUtils.getStringOrDefault(response, "firstname", null);
                customer.lastName = JsonUtils.getStringOrDefault(response, "lastname", null);
                customer.guest = true;
                final SignInResult result = new SignInResult(customer, false, null);
                return new ReceivedData(result, null);
            }

            case CUSTOMER_SIGN_UP_DONE:
            {
                final JSONObject response = toJsonObject(data);
                final String numeriqId = JsonUtils.optStringOrDefault(response, "numeriqid", "");
                final Customer2 customer = new Customer2(numeriqId);
                // Sign-up reads the first name from name rather than firstname as the other cases
                // do, and the username from email.
                customer.firstName = JsonUtils.getStringOrDefault(response, "name", null);
                customer.lastName = JsonUtils.getStringOrDefault(response, "lastname", null);
                customer.password = JsonUtils.getStringOrDefault(response, "password", null);
                customer.username = JsonUtils.getStringOrDefault(response, "email", null);
                final String companyCode = JsonUtils.getStringOrDefault(response, "companycode", null);
                final SignUpResult result = new SignUpResult(customer, companyCode);
                return new ReceivedData(result, null);
            }

            case CUSTOMER_ACCOUNT_DONE:
            {
                final JSONObject response = toJsonObject(data);
                final String numeriqId = JsonUtils.optStringOrDefault(response, "numeriqid", "");
                final Customer2 customer = new Customer2(numeriqId);
                customer.firstName = JsonUtils.getStringOrDefault(response, "firstname", null);
                customer.lastName = JsonUtils.getStringOrDefault(response, "lastname", null);
                customer.password = JsonUtils.getStringOrDefault(response, "password", null);
                // Account responses mark the customer as not a guest and read the username from
                // the username field.
                customer.guest = false;
                customer.username = JsonUtils.getStringOrDefault(response, "username", null);
                return new ReceivedData(customer, null);
            }

            case CUSTOMER_SEARCH_COMPANY_DONE:
            {
                JSONArray jsonArray = JsonUtils.toJsonArray(data);
                // A payload that does not convert to an array is treated as an empty one, which
                // gives an empty Company array.
                if(jsonArray == null) jsonArray = new JSONArray();
                final int length = jsonArray.length();
                final List<Company> companyList = new ArrayList<>(length);
                for (int i = 0; i < length; i++)
                {
                    Company company = Company.fromJson(JsonUtils.getObjectAtOrNull(jsonArray, i));
                    // Entries for which Company.fromJson returns null are skipped, so the array
                    // can be shorter than the JSON.
                    if(company != null) companyList.add(company);
                }
                final Company[] companyArray = companyList.toArray(new Company[0]);

                return new ReceivedData(companyArray, null);
            }

            default:
                // Event types without a case here go to the base parser.
                return super.parse(data);
        }
    }
}
