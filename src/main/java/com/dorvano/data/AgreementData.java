/*
 * Turns chat message JSON from three sources into AgreementData objects: the customer socket, the
 * expert socket and the HTTP API. Each parser checks the required fields one after another. On the
 * first failure it logs a reason through the matching log helper and returns null. Otherwise it
 * builds the content through one of the factories (imageMessage, textMessage, workflowMessage,
 * workflowExecutionMessage), then fills in direction, room pair, display name, state and id. The
 * factories serialise content into rawBytes and set the matching cache. Later edits such as
 * setText and the translation setters rewrite the JSON payload and store it back into rawBytes.
 */
package com.dorvano.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import app.callbacks.AppLog;
import app.device.IsoDateConverter;
import app.device.JsonUtils;
import app.regex.UrlPatterns;

import com.syvonia.jfkit.data.Strings;
import com.syvonia.jfkit.utilities.Utilities;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mutable chat message whose content lives in rawBytes as a serialised payload, with typed
 * caches alongside it. The setters at the end write the base class fields directly. Several of
 * them are alternative names that write the same field.
 */
public class AgreementData extends ChatRoomMessage
{
    /**
     * Used as the tag of every log line written here and returned by getLogTagPrefix, so all of
     * this class's logs share one tag.
     */
    private static final String LOG_TAG = "ChatRoomMutableMessage";

    /**
     * Builds a locally created outgoing message with defaults: empty recipient, StringPair.EMPTY
     * as room pair and INITIAL state. The parsers below overwrite these defaults for received
     * messages.
     */
    public AgreementData(byte[] rawBytes, ItemType contentType)
    {
        final Date date = new Date();

        this.rawBytes = rawBytes;
        this.date = date;
        this.kind = MessageDirection.OUTGOING;
        this.recipient = "";
        this.senderInfo = StringPair.EMPTY;
        this.priority = MessageState2.INITIAL;
        this.contentType = contentType;
        // The id comes from the creation time. The parsers replace it with the server's id for
        // every type except WRITING, which keeps this generated id.
        this.messageId = buildMessageId(date);
    }

    /**
     * Parses a customer socket event for the room of customerId. The order of the checks decides
     * which missing field is reported when several are absent. customerId must be non-null because
     * isEmpty is called on it.
     */
    public static AgreementData fromCustomerSocket(String customerId, final JSONObject object)
    {
        AgreementData message = null;

        // An empty customerId skips all parsing and returns null without writing any log line,
        // unlike the other two parsers.
        if (!customerId.isEmpty())
        {
            final String companyCode = JsonUtils.getStringOrDefault(object, ("company_code"), null);

            if (TextUtils.isEmpty(companyCode))
            {
                logCustomerSocketError("missing 'company_code'");
                return null;
            }

            // "msg" holds a JSON document encoded as a string, so it is read as a string and
            // parsed a second time. A value that is not valid JSON is logged as missing.
            final JSONObject data = JsonUtils.parseObject(JsonUtils.getStringOrDefault(object, ("msg"), null));

            if (data == null)
            {
                logCustomerSocketError("missing 'msg'");
                return null;
            }

            final String contentType = JsonUtils.getStringOrDefault(data, ("type"), null);

            if (TextUtils.isEmpty(contentType))
            {
                logCustomerSocketError("missing 'type'");
                return null;
            }

            final String sendDate = JsonUtils.getStringOrDefault(data, ("date"), null);

            if (TextUtils.isEmpty(sendDate))
            {
                logCustomerSocketError("missing 'date'");
                return null;
            }

            final String sender = JsonUtils.getStringOrDefault(object, ("sender"), null);

            if (TextUtils.isEmpty(sender))
            {
                logCustomerSocketError("missing 'sender'");
                return null;
            }

            // The type name is resolved before the date is parsed. An unknown type is therefore
            // reported even when the date is also bad.
            final ItemType type = ItemType.fromTypeName(contentType);

            if (type == null)
            {
                logCustomerSocketError("unsupported 'type'", String.format(Locale.US, ("[type = '%s']"), contentType));
                return null;
            }

            final Date date = IsoDateConverter.parseIso8601(sendDate);

            if (date == null)
            {
                logCustomerSocketError(("unsupported 'date' format"), String.format(Locale.US, ("[date = '%s']"), sendDate));
                return null;
            }

            // "sender" is itself a JSON string. If it cannot be parsed, senderName stays null and
            // the check below rejects the message as an unsupported sender.
            final JSONObject senderData = JsonUtils.parseObject(sender);

            String senderName = null;

            if (senderData != null)
            {
                senderName = Strings.e(
                        JsonUtils.getStringOrDefault(senderData, ("firstname"), null),
                        JsonUtils.getStringOrDefault(senderData, ("lastname"), null));

                // When Strings.e gives null for the first and last name pair, the sender's email
                // is used as the display name.
                if (senderName == null)
                {
                    senderName = JsonUtils.getStringOrDefault(senderData, ("email"), null);
                }
            }

            if (TextUtils.isEmpty(senderName))
            {
                logCustomerSocketError("unsupported 'sender'", String.format(Locale.US, ("[sender = '%s']"), sender));
                return null;
            }

            switch (type)
            {
                case IMAGE:
                {
                    // The thumbnail arrives as Base64 text. An empty string is rejected here
                    // before any decoding is tried.
                    final String image = JsonUtils.getStringOrDefault(data, ("imagethumb"), null);

                    if (TextUtils.isEmpty(image))
                    {
                        logCustomerSocketError("missing 'imagethumb'");
                        return null;
                    }

                    final byte[] imageData = decodeBase64OrNull(image);
                    // Bad Base64 (null from decodeBase64OrNull) and bytes that BitmapFactory
                    // cannot decode both end up as a null bitmap. Both are logged as the same
                    // corruption error.
                    final Bitmap imageBitmap = (imageData == null) ? null : BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

                    if (imageBitmap == null)
                    {
                        logCustomerSocketError(("image data is corrupted"), String.format(Locale.US, ("[data = '%s']"), image));
                        return null;
                    }

                    // The stored payload is the bitmap re-encoded by imageMessage, not the Base64
                    // bytes that were received.
                    message = imageMessage(imageBitmap);
                    break;
                }

                case TEXT:
                {
                    final String text = JsonUtils.getStringOrDefault(data, ("text"), null);

                    if (TextUtils.isEmpty(text))
                    {
                        logCustomerSocketError("missing 'text'");
                        return null;
                    }

                    message = textMessage(text);
                    // Translation is optional. Each setter below changes the payload only for TEXT
                    // messages and only when the value differs from the current one.
                    final JSONObject translation = JsonUtils.getObjectOrNull(("translation"), data);

                    if (translation != null)
                    {
                        message.setTranslationFrom(LocaleTag.parse(JsonUtils.getStringOrDefault(translation, ("from"), null)));
                        message.setTranslatedText(JsonUtils.getStringOrDefault(translation, ("text"), null));
                        message.setTranslationTo(LocaleTag.parse(JsonUtils.getStringOrDefault(translation, ("to"), null)));
                    }

                    break;
                }

                case WRITING:
                    // A WRITING event carries no content, so it gets an empty payload.
                    message = new AgreementData(new byte[]{}, ItemType.WRITING);
                    break;

                case WORKFLOW:
                {
                    final JSONObject workflow = JsonUtils.getObjectOrNull(("workflow"), data);

                    if (workflow == null)
                    {
                        logCustomerSocketError("missing 'workflow'");
                        return null;
                    }

                    final Workflow model = Workflow.fromJson(workflow);

                    if (model == null)
                    {
                        logCustomerSocketError("workflow data is corrupted", String.format(Locale.US, ("[data = '%s']"), workflow.toString()));
                        return null;
                    }

                    message = workflowMessage(model);
                    break;
                }

                case WORKFLOW_EXECUTION:
                {
                    final JSONObject workflowExecution = JsonUtils.getObjectOrNull(("workflow_execution"), data);

                    if (workflowExecution == null)
                    {
                        logCustomerSocketError("missing 'workflow_execution'");
                        return null;
                    }

                    message = workflowExecutionMessage(WorkflowExecution.fromJson(workflowExecution));
                    break;
                }

                default:
                    logCustomerSocketError("unexpected 'contentType'", String.format(Locale.US, ("[contentType = '%s']"), type));
                    return null;
            }

            if (message != null)
            {
                // WRITING events skip the chatmsgid and quoteid reads. Such a message keeps the id
                // built in the constructor from the local creation time, while its date is still
                // replaced with the send date further down.
                if (type != ItemType.WRITING)
                {
                    message.messageId = JsonUtils.getStringOrDefault(object, ("chatmsgid"), null);

                    if (TextUtils.isEmpty(message.messageId))
                    {
                        logCustomerSocketError("missing 'chatmsgid'");
                        return null;
                    }

                    // The quoted message id is kept in the sender field. It is null when "quoteid"
                    // is absent, and that is not treated as an error.
                    message.sender = JsonUtils.getStringOrDefault(data, ("quoteid"), null);
                }

                message.date = date;
                // Every message from the customer socket is marked as coming from the expert side.
                // Recipient stays the empty string set by the constructor.
                message.kind = MessageDirection.INCOMING_FROM_EXPERT;
                // The room pair is (company code, customerId).
                message.senderInfo = new StringPair(companyCode, customerId);
                message.subject = senderName;
                message.priority = MessageState2.RECEIVED;
            }
        }

        return message;
    }

    /**
     * Parses an expert socket event for the room of companyCode. Unlike fromCustomerSocket, the
     * sender may be either the customer or an operator, chosen by from_oper. companyCode must be
     * non-null.
     */
    public static AgreementData fromExpertSocket(String companyCode, final JSONObject object)
    {
        AgreementData message = null;

        // An empty company code is logged here, while the customer parser returns null silently in
        // the same situation.
        if (companyCode.isEmpty())
        {
            logExpertSocketError("missing company code");
            return null;
        }

        final JSONObject data = JsonUtils.parseObject(JsonUtils.getStringOrDefault(object, ("msg"), null));

        if (data == null)
        {
            logExpertSocketError("missing 'msg'");
            return null;
        }

        final String contentType = JsonUtils.getStringOrDefault(data, ("type"), null);

        if (TextUtils.isEmpty(contentType))
        {
            logExpertSocketError("missing 'type'");
            return null;
        }

        final String sendDate = JsonUtils.getStringOrDefault(data, ("date"), null);

        if (TextUtils.isEmpty(sendDate))
        {
            logExpertSocketError("missing 'date'");
            return null;
        }

        final String sender = JsonUtils.getStringOrDefault(object, ("sender"), null);

        if (TextUtils.isEmpty(sender))
        {
            logExpertSocketError("missing 'sender'");
            return null;
        }

        final ItemType type = ItemType.fromTypeName(contentType);

        if (type == null)
        {
            logExpertSocketError("unsupported 'type'", String.format(Locale.US, ("[type = '%s']"), contentType));
            return null;
        }

        final Date date = IsoDateConverter.parseIso8601(sendDate);

        if (date == null)
        {
            logExpertSocketError(("unsupported 'date' format"), String.format(Locale.US, ("[date = '%s']"), sendDate));
            return null;
        }

        // Here the sender must parse as a JSON object. The customer parser instead folds a parse
        // failure into its later name check.
        final JSONObject senderData = JsonUtils.parseObject(sender);

        if (senderData == null)
        {
            logExpertSocketError("sender data corrupted", String.format(Locale.US, ("[sender = '%s']"), sender));
            return null;
        }

        // The sender's "username" is required. It becomes the second half of the room pair and the
        // fallback display name.
        final String customerEmail = JsonUtils.getStringOrDefault(senderData, ("username"), null);

        if (TextUtils.isEmpty(customerEmail))
        {
            logExpertSocketError("missing sender 'username'", String.format(Locale.US, ("[sender = '%s']"), sender));
            return null;
        }

        switch (type)
        {
            case IMAGE:
            {
                final String image = JsonUtils.getStringOrDefault(data, ("imagethumb"), null);

                // Only a missing value is rejected here. An empty string goes on to decoding and
                // is rejected below only if no bitmap comes out of it.
                if (image == null)
                {
                    logExpertSocketError("missing 'imagethumb'");
                    return null;
                }

                final byte[] imageData = decodeBase64OrNull(image);
                final Bitmap imageBitmap = (imageData == null) ? null : BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

                if (imageBitmap == null)
                {
                    logExpertSocketError(("image data is corrupted"), String.format(Locale.US, ("[data = '%s']"), image));
                    return null;
                }

                message = imageMessage(imageBitmap);
                break;
            }

            case TEXT:
            {
                final String text = JsonUtils.getStringOrDefault(data, ("text"), null);

                if (TextUtils.isEmpty(text))
                {
                    logExpertSocketError("missing 'text'");
                    return null;
                }

                message = textMessage(text);
                final JSONObject translation = JsonUtils.getObjectOrNull(("translation"), data);

                if (translation != null)
                {
                    message.setTranslationFrom(LocaleTag.parse(JsonUtils.getStringOrDefault(translation, ("from"), null)));
                    message.setTranslatedText(JsonUtils.getStringOrDefault(translation, ("text"), null));
                    message.setTranslationTo(LocaleTag.parse(JsonUtils.getStringOrDefault(translation, ("to"), null)));
                }

                break;
            }

            case WRITING:
                message = new AgreementData(new byte[]{}, ItemType.WRITING);
                break;

            case WORKFLOW:
            {
                final JSONObject workflow = JsonUtils.getObjectOrNull(("workflow"), data);

                if (workflow == null)
                {
                    logExpertSocketError("missing 'workflow'");
                    return null;
                }

                final Workflow model = Workflow.fromJson(workflow);

                if (model == null)
                {
                    logExpertSocketError("workflow data is corrupted", String.format(Locale.US, ("[data = '%s']"), workflow.toString()));
                    return null;
                }

                message = workflowMessage(model);
                break;
            }

            case WORKFLOW_EXECUTION:
            {
                final JSONObject workflowExecution = JsonUtils.getObjectOrNull(("workflow_execution"), data);

                if (workflowExecution == null)
                {
                    logExpertSocketError("missing 'workflow_execution'");
                    return null;
                }

                message = workflowExecutionMessage(WorkflowExecution.fromJson(workflowExecution));
                break;
            }

            default:
                logExpertSocketError("unexpected 'contentType'", String.format(Locale.US, ("[contentType = '%s']"), type));
                return null;
        }

        if (message == null)
        {
            return null;
        }

        if (type != ItemType.WRITING)
        {
            message.messageId = JsonUtils.getStringOrDefault(object, ("chatmsgid"), null);

            if (TextUtils.isEmpty(message.messageId))
            {
                logExpertSocketError("missing 'chatmsgid'");
                return null;
            }

            message.sender = JsonUtils.getStringOrDefault(data, ("quoteid"), null);
        }

        // When from_oper is set, the message is from an operator and the display name comes from
        // "operator". Otherwise it is from the customer and the name comes from "sender".
        if (JsonUtils.optBooleanOrDefault(("from_oper"), data))
        {
            message.kind = MessageDirection.INCOMING_FROM_EXPERT;

            final String operator = JsonUtils.getStringOrDefault(data, ("operator"), null);

            if (TextUtils.isEmpty(operator))
            {
                logExpertSocketError("missing 'operator'");
                return null;
            }

            // As with "sender", "operator" is a JSON document held in a string and is parsed
            // separately.
            final JSONObject operatorData = JsonUtils.parseObject(operator);

            if (operatorData == null)
            {
                logExpertSocketError("operator data corrupted", String.format(Locale.US, ("[operator = '%s']"), operator));
                return null;
            }

            String operatorName = Strings.e(
                    JsonUtils.getStringOrDefault(operatorData, ("firstname"), null),
                    JsonUtils.getStringOrDefault(operatorData, ("lastname"), null));

            if (operatorName == null)
            {
                operatorName = JsonUtils.getStringOrDefault(operatorData, ("email"), null);
            }

            if (TextUtils.isEmpty(operatorName))
            {
                logExpertSocketError("unsupported 'operator'", String.format(Locale.US, ("[operator = '%s']"), operator));
                return null;
            }

            message.subject = operatorName;
        }
        else
        {
            // Direction is set before the name check. A rejected message is simply dropped, since
            // null is returned.
            message.kind = MessageDirection.INCOMING_FROM_CUSTOMER;

            String senderName = Strings.e(
                    JsonUtils.getStringOrDefault(senderData, ("firstname"), null),
                    JsonUtils.getStringOrDefault(senderData, ("lastname"), null));

            if (senderName == null)
            {
                // customerEmail was already checked as non-empty, so this fallback always gives a
                // non-empty name.
                senderName = customerEmail;
            }

            if (TextUtils.isEmpty(senderName))
            {
                logExpertSocketError("unsupported 'sender'", String.format(Locale.US, "[sender = '%s']", sender));
                return null;
            }

            message.subject = senderName;
        }

        message.date = date;
        // On the expert socket, the room pair's second half is the customer's username, not a
        // customer code.
        message.senderInfo = new StringPair(companyCode, customerEmail);
        message.priority = MessageState2.RECEIVED;

        return message;
    }

    /**
     * Parses one message object from the HTTP API. Fields are read from the top level of object
     * rather than from a nested "msg". username is compared with the operator's email to tell the
     * local user's own messages apart. companyCode must be non-null.
     */
    public static AgreementData fromHttp(final JSONObject object, String companyCode, final String username)
    {
        if (companyCode.isEmpty())
        {
            logHttpError("missing company code");
            return null;
        }

        // The server id is read up front and assigned last, so the id built by the constructor
        // never survives this path.
        final String messageId = JsonUtils.getStringOrDefault(object, ("_id"), null);

        if (TextUtils.isEmpty(messageId))
        {
            logHttpError("missing '_id'");
            return null;
        }

        final String contentType = JsonUtils.getStringOrDefault(object, ("type"), null);

        if (TextUtils.isEmpty(contentType))
        {
            logHttpError("missing 'type'");
            return null;
        }

        final String sendDate = JsonUtils.getStringOrDefault(object, ("date"), null);

        if (TextUtils.isEmpty(sendDate))
        {
            logHttpError("missing 'date'");
            return null;
        }

        // The "state" string is what ends up in the priority field once it has been resolved to a
        // MessageState2.
        final String priority = JsonUtils.getStringOrDefault(object, ("state"), null);

        if (TextUtils.isEmpty(priority))
        {
            logHttpError("missing 'state'");
            return null;
        }

        final JSONObject customer = JsonUtils.getObjectOrNull(("customer"), object);

        if (customer == null)
        {
            logHttpError("missing 'customer'");
            return null;
        }

        final ItemType type = ItemType.fromTypeName(contentType);

        if (type == null)
        {
            logHttpError("unsupported 'type'", String.format(Locale.US, ("[type = '%s']"), contentType));
            return null;
        }

        final MessageState2 state = MessageState2.fromStateName(priority);

        if (state == null)
        {
            logHttpError("unsupported 'state'", String.format(Locale.US, ("[state = '%s']"), priority));
            return null;
        }

        // The customer's sticky_code is required. It is used as the room pair's second half and,
        // depending on direction, as recipient or display name.
        final String customerId = JsonUtils.getStringOrDefault(customer, ("sticky_code"), null);

        if (TextUtils.isEmpty(customerId))
        {
            logHttpError("missing customer 'sticky_code'");
            return null;
        }

        final Date date = IsoDateConverter.parseIso8601(sendDate);

        if (date == null)
        {
            logHttpError(("unsupported 'date' format"), String.format(Locale.US, ("[date = '%s']"), sendDate));
            return null;
        }

        AgreementData message;

        // This switch has no WRITING case, so a WRITING entry from HTTP falls through to default
        // and is rejected.
        switch (type)
        {
            case IMAGE:
            {
                // Over HTTP the thumbnail is nested under "attachment" as "thumb_img", instead of
                // sitting at the top level as "imagethumb".
                final JSONObject attachment = JsonUtils.getObjectOrNull(("attachment"), object);

                if (attachment == null)
                {
                    logHttpError("missing 'attachment'");
                    return null;
                }

                final String image = JsonUtils.getStringOrDefault(attachment, ("thumb_img"), null);

                if (image == null)
                {
                    logHttpError("missing image 'thumb_img'");
                    return null;
                }

                final byte[] imageData = decodeBase64OrNull(image);
                final Bitmap imageBitmap = (imageData == null) ? null : BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

                if (imageBitmap == null)
                {
                    logHttpError(("image data is corrupted"), String.format(Locale.US, ("[data = '%s']"), image));
                    return null;
                }

                message = imageMessage(imageBitmap);
                break;
            }

            case TEXT:
            {
                final String text = JsonUtils.getStringOrDefault(object, ("text"), null);

                if (TextUtils.isEmpty(text))
                {
                    logHttpError("missing 'text'");
                    return null;
                }

                message = textMessage(text);
                JSONObject translation = JsonUtils.getObjectOrNull(("translation"), object);

                if (translation != null)
                {
                    message.setTranslationFrom(LocaleTag.parse(JsonUtils.getStringOrDefault(translation, ("from"), null)));
                    message.setTranslatedText(JsonUtils.getStringOrDefault(translation, ("text"), null));
                    message.setTranslationTo(LocaleTag.parse(JsonUtils.getStringOrDefault(translation, ("to"), null)));
                }

                break;
            }

            case WORKFLOW:
            {
                final JSONObject workflow = JsonUtils.getObjectOrNull(("workflow"), object);

                if (workflow == null)
                {
                    logHttpError("missing 'workflow'");
                    return null;
                }

                final Workflow model = Workflow.fromJson(workflow);

                if (model == null)
                {
                    logHttpError("workflow data is corrupted", String.format(Locale.US, ("[data = '%s']"), workflow.toString()));
                    return null;
                }

                message = workflowMessage(model);
                break;
            }

            case WORKFLOW_EXECUTION:
            {
                final JSONObject workflowExecution = JsonUtils.getObjectOrNull(("workflow_execution"), object);

                if (workflowExecution == null)
                {
                    logHttpError("missing 'workflow_execution'");
                    return null;
                }

                message = workflowExecutionMessage(WorkflowExecution.fromJson(workflowExecution));
                break;
            }

            default:
                logHttpError("unexpected 'contentType'", String.format(Locale.US, ("[contentType = '%s']"), type));
                return null;
        }

        if (message == null)
        {
            return null;
        }

        // Over HTTP, "operator" is a nested JSON object rather than a JSON string, and its name
        // keys are first_name and last_name.
        if (JsonUtils.optBooleanOrDefault(("from_oper"), object))
        {
            final JSONObject operator = JsonUtils.getObjectOrNull(("operator"), object);

            if (operator == null)
            {
                logHttpError("missing 'operator'");
                return null;
            }

            // Email is required before the name is resolved. This guarantees the email fallback
            // below is non-empty.
            final String operatorEmail = JsonUtils.getStringOrDefault(operator, ("email"), null);

            if (TextUtils.isEmpty(operatorEmail))
            {
                logHttpError("missing expert 'email'");
                return null;
            }

            String operatorName = Strings.e(
                    JsonUtils.getStringOrDefault(operator, ("first_name"), null),
                    JsonUtils.getStringOrDefault(operator, ("last_name"), null));

            if (operatorName == null)
            {
                operatorName = JsonUtils.getStringOrDefault(operator, ("email"), null);
            }

            if (TextUtils.isEmpty(operatorName))
            {
                logHttpError("unsupported 'operator'", String.format(Locale.US, "[operator = '%s']", operator.toString()));
                return null;
            }

            // Example: with username "a@x" and operator email "a@x", the message is the local
            // user's own and becomes OUTGOING. Any other email, or a null username, gives
            // INCOMING_FROM_EXPERT.
            message.kind = operatorEmail.equals(username) ? MessageDirection.OUTGOING : MessageDirection.INCOMING_FROM_EXPERT;
            message.recipient = customerId;
            message.subject = operatorName;
        }
        else
        {
            // Customer-sent messages count as OUTGOING only when no username is given. Any
            // non-null username marks them INCOMING_FROM_CUSTOMER. Recipient and subject then
            // describe the company side and the customer.
            message.kind = (username == null) ? MessageDirection.OUTGOING : MessageDirection.INCOMING_FROM_CUSTOMER;
            message.recipient = companyCode;
            message.subject = customerId;
        }

        message.date = date;
        // The quoted message id goes into sender, as in the socket parsers. It may be null.
        message.sender = JsonUtils.getStringOrDefault(object, ("quoteid"), null);
        message.senderInfo = new StringPair(companyCode, customerId);
        message.priority = state;
        message.messageId = messageId;

        return message;
    }

    public static void logCustomerSocketError(String message)
    {
        // Passing an empty details string makes the trailing space trimmed. For example, "missing
        // 'msg'" logs "Failed to decode customer network socket data: missing 'msg'."
        logCustomerSocketError(message, "");
    }

    public static void logCustomerSocketError(String message, String details)
    {
        // The format always ends in ". %s", so trim removes the space left when details is empty.
        AppLog.e(LOG_TAG, String.format(Locale.US, "Failed to decode customer network socket data: %s. %s", message, details).trim());
    }

    public static void logExpertSocketError(String message)
    {
        logExpertSocketError(message, "");
    }

    public static void logExpertSocketError(String message, String details)
    {
        // Same layout as the customer variant, with a different prefix so the two socket sources
        // can be told apart in the log.
        AppLog.e(LOG_TAG, String.format(Locale.US, "Failed to decode expert network socket data: %s. %s", message, details).trim());
    }

    public static void logHttpError(String message)
    {
        logHttpError(message, "");
    }

    public static void logHttpError(String message, String details)
    {
        // For example, logHttpError("missing '_id'") writes "Failed to decode network HTTP data:
        // missing '_id'." under LOG_TAG.
        AppLog.e(LOG_TAG, String.format(Locale.US, "Failed to decode network HTTP data: %s. %s", message, details).trim());
    }

    /**
     * Android's Base64.decode throws IllegalArgumentException on malformed input. That exception
     * becomes null so every caller can fold it into its bitmap null check.
     */
    private static byte[] decodeBase64OrNull(final String data)
    {
        try
        {
            return Base64.decode(data, Base64.DEFAULT);
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    /**
     * Builds an IMAGE message whose payload is the bitmap's PNG encoding. bitmap must be non-null
     * because compress is called on it.
     */
    public static AgreementData imageMessage(final Bitmap bitmap)
    {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 100 for this format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

        final AgreementData data = new AgreementData(outputStream.toByteArray(), ItemType.IMAGE);
        // The cache is filled from the bitmap that was passed in, so the image does not have to be
        // decoded again from rawBytes.
        data.bitmapCache = Utilities.r(bitmap);

        return data;
    }

    /**
     * Builds a TEXT message whose payload is a JSON object with "text". When the text contains a
     * URL matched by UrlPatterns.PATTERN, the object also gets "uri" and a "range" object with
     * "location" and "length".
     */
    public static AgreementData textMessage(String text)
    {
        byte[] rawBytes;

        try
        {
            final JSONObject object = new JSONObject();

            object.put(("text"), text);

            final ImageKey imageKey;

            if (!TextUtils.isEmpty(text))
            {
                // Only the first match is recorded, so a text with several links stores a single
                // uri and range.
                final Matcher matcher = UrlPatterns.PATTERN.matcher(text);
                imageKey = matcher.find() ?
                        new ImageKey(Uri.parse(matcher.group()), new TextRange(matcher.start(), matcher.end() - matcher.start())) :
                        null;
            }
            else
            {
                imageKey = null;
            }

            if (imageKey != null)
            {
                JSONObject range;

                try
                {
                    range = new JSONObject();

                    range.put(("location"), imageKey.owner.location);
                    range.put(("length"), imageKey.owner.length);
                }
                catch (JSONException e)
                {
                    range = null;
                    AppLog.e(("JSON"), "Failed to prepare new JSON object.");
                }

                // If building the range failed, range is null, and org.json's put with a null
                // value drops the key. "uri" is still written in that case.
                object.put(("range"), range);
                object.put(("uri"), imageKey.uri.toString());
            }

            rawBytes = object.toString().getBytes(StandardCharsets.UTF_8);
        }
        catch (JSONException e)
        {
            AppLog.e(LOG_TAG, "Failed to create text content.");
            // If the payload could not be built it is left empty, but textCache is still set
            // below. The cached text and rawBytes can then disagree.
            rawBytes = new byte[]{};
        }

        final AgreementData data = new AgreementData(rawBytes, ItemType.TEXT);
        data.textCache = Utilities.r(text);

        return data;
    }

    /**
     * Builds a WORKFLOW_EXECUTION message whose payload holds the execution id, the submitted flag
     * and the workflow's own JSON under three keys. workflowExecution and its workflow must be
     * non-null.
     */
    public static AgreementData workflowExecutionMessage(final WorkflowExecution workflowExecution)
    {
        JSONObject object;

        try
        {
            object = new JSONObject();

            object.put(("workflowExecutionID"), workflowExecution.executionId);
            object.put(("workflowExecutionIsSubmitted"), workflowExecution.submitted);
            object.put(("workflowExecutionWorkflow"), workflowExecution.workflow.toJson());
        }
        catch (JSONException e)
        {
            object = null;
            AppLog.e(("JSON"), "Failed to prepare new JSON object.");
        }

        // If any put failed, the payload becomes the empty JSON object "{}" rather than a
        // partially filled one.
        final byte[] rawBytes = (object == null ? new JSONObject() : object).toString().getBytes(StandardCharsets.UTF_8);
        final AgreementData data = new AgreementData(rawBytes != null ? rawBytes : new byte[0], ItemType.WORKFLOW_EXECUTION);

        data.workflowExecutionCache = Utilities.r(workflowExecution);

        return data;
    }

    /**
     * Builds a WORKFLOW message whose payload is exactly workflow.toJson(). workflow must be
     * non-null.
     */
    public static AgreementData workflowMessage(final Workflow workflow)
    {
        final byte[] rawBytes = workflow.toJson().toString().getBytes(StandardCharsets.UTF_8);
        final AgreementData data = new AgreementData(rawBytes != null ? rawBytes : new byte[0], ItemType.WORKFLOW);

        data.workflowCache = Utilities.r(workflow);

        return data;
    }

    @Override
    public final boolean equals(Object object)
    {
        // Equality needs the other object to be an AgreementData. Beyond that it is decided
        // entirely by ChatRoomMessage.equals.
        return (object instanceof AgreementData) && super.equals(object);
    }

    public final void setDate(final Date date)
    {
        this.date = date;
    }

    public final void setKind(final MessageDirection kind)
    {
        this.kind = kind;
    }

    public final void setEdited(final boolean edited)
    {
        this.edited = edited;
    }

    public final void setSender(final String sender)
    {
        this.sender = sender;
    }

    public final void setRecipient(final String recipient)
    {
        this.recipient = recipient;
    }

    public final void setSenderInfo(final StringPair senderInfo)
    {
        this.senderInfo = senderInfo;
    }

    public final void setSubject(final String subject)
    {
        this.subject = subject;
    }

    public final void setPriority(final MessageState2 priority)
    {
        this.priority = priority;
    }

    /* the names other callers use for the fields above */

    /** The delivery state, kept in priority. */
    public final void setState(final MessageState2 state)
    {
        this.priority = state;
    }

    /** The server's id of the message. */
    public final void setIdentifier(final String identifier)
    {
        this.messageId = identifier;
    }

    /** The room the message belongs to: company code and customer code, kept in senderInfo. */
    public final void setRoomIdentifier(final StringPair roomIdentifier)
    {
        this.senderInfo = roomIdentifier;
    }

    /**
     * Another name for setting the room pair in senderInfo.
     */
    public final void setCompanyAndCustomer(final StringPair companyAndCustomer)
    {
        this.senderInfo = companyAndCustomer;
    }

    /**
     * This overload takes a StringPair, so it replaces the room pair. The String overload above
     * sets the quoted message id instead.
     */
    public final void setSender(final StringPair senderInfo)
    {
        this.senderInfo = senderInfo;
    }

    public final void setCompanyCode(final String companyCode)
    {
        // Keeps the current customer half and replaces only the company half. If senderInfo is
        // null, the customer half becomes null.
        this.senderInfo = new StringPair(companyCode, this.senderInfo == null ? null : this.senderInfo.second);
    }

    public final void setCustomerCode(final String customerCode)
    {
        // Keeps the current company half and replaces only the customer half. If senderInfo is
        // null, the company half becomes null.
        this.senderInfo = new StringPair(this.senderInfo == null ? null : this.senderInfo.first, customerCode);
    }

    /** The display name of the sender, kept in subject. */
    public final void setSenderName(final String senderName)
    {
        this.subject = senderName;
    }

    /** The id of the quoted message, kept in sender. */
    public final void setKey(final String quoteId)
    {
        this.sender = quoteId;
    }

    public final void setCaption(final String quoteId)
    {
        // Despite its name, this writes into sender, the same field setKey uses for the quoted
        // message id.
        this.sender = quoteId;
    }

    public final void setStickyCode(final String quoteId)
    {
        // This also writes into sender. It is not the customer sticky_code that fromHttp keeps in
        // senderInfo.
        this.sender = quoteId;
    }

    public final void setSentAt(final Date date)
    {
        // Same effect as setDate.
        this.date = date;
    }

    /**
     * Replaces the text of a TEXT message in its JSON payload; other types keep their payload.
     */
    public final void setText(final String text)
    {
        // The payload is edited through the object from getJson and then written back to rawBytes.
        // Nothing changes if that object is null or the message is not TEXT.
        final JSONObject m = this.getJson();

        if (this.contentType != ItemType.TEXT || m == null)
        {
            return;
        }

        JsonUtils.putSafely(m, ("text"), text);
        // A throwaway text message is built only to rerun the URL detection from textMessage on
        // the new text. Its uri and range are then copied over.
        final JSONObject link = textMessage(text).getJson();
        // The old link is removed first because putOpt ignores null. Without this step, a new text
        // with no URL would keep the previous text's uri and range.
        m.remove(("uri"));
        m.remove(("range"));

        try
        {
            m.putOpt(("uri"), link == null ? null : link.opt(("uri")));
            m.putOpt(("range"), link == null ? null : link.opt(("range")));
        }
        catch (JSONException e)
        {
            AppLog.e(LOG_TAG, "Failed to update text link.");
        }

        // Any existing "translation" entry is left as it was, so the translation may no longer
        // match the new text.
        this.rawBytes = m.toString().getBytes(StandardCharsets.UTF_8);
        this.textCache = Utilities.r(text);
    }

    /**
     * Same as textMessage.
     */
    public static AgreementData fromText(final String text)
    {
        return textMessage(text);
    }

    /**
     * Same as textMessage.
     */
    public static AgreementData create(final String text)
    {
        return textMessage(text);
    }

    /**
     * Same as imageMessage.
     */
    public static AgreementData fromImage(final Bitmap bitmap)
    {
        return imageMessage(bitmap);
    }

    /* translation */

    public final void setTranslationFrom(LocaleTag from)
    {
        // Only a TEXT message whose stored value differs is changed. The cache is updated only if
        // the payload write succeeded, and a null tag removes the "from" key.
        if (this.contentType == ItemType.TEXT && !Objects.equals(this.getTranslationFrom(), from) && this.updateTranslationField(("from"), from == null ? null : from.toString(), ("Failed to set text language.")))
        {
            this.translationFromCache = Utilities.r(from);
        }
    }

    public final void setTranslatedText(String text)
    {
        // Follows the same rules as setTranslationFrom, applied to the "text" key of the
        // translation.
        if (this.contentType == ItemType.TEXT && !Objects.equals(this.getTranslatedText(), text) && this.updateTranslationField(("text"), text, ("Failed to set translated text.")))
        {
            this.translatedTextCache = Utilities.r(text);
        }
    }

    public final void setTranslationTo(LocaleTag to)
    {
        // Follows the same rules as setTranslationFrom, applied to the "to" key of the
        // translation.
        if (this.contentType == ItemType.TEXT && !Objects.equals(this.getTranslationTo(), to) && this.updateTranslationField(("to"), to == null ? null : to.toString(), ("Failed to set translated text language.")))
        {
            this.translationToCache = Utilities.r(to);
        }
    }

    /* logging */

    @Override
    public final String getLogTagPrefix()
    {
        // Returns the same tag used by the static log helpers.
        return LOG_TAG;
    }

    public final void setMessageId(String messageId)
    {
        this.messageId = messageId;
    }

    /**
     * Replaces or removes the whole "translation" entry of the payload and rewrites rawBytes. It
     * returns false, leaving rawBytes as it was, when there is no payload JSON or the put fails.
     */
    public final boolean updateTranslation(final String failureMessage, final JSONObject object)
    {
        final JSONObject m = this.getJson();

        if (m == null)
        {
            return false;
        }

        // A null object drops the entry entirely. updateTranslationField uses this once the last
        // key has been removed.
        if (object == null)
        {
            m.remove(("translation"));
        }
        else
        {
            try
            {
                m.put(("translation"), object);
            }
            catch (JSONException e)
            {
                AppLog.logError(this, failureMessage);
                return false;
            }
        }

        // rawBytes is rewritten only after the edit has fully succeeded.
        this.rawBytes = m.toString().getBytes(StandardCharsets.UTF_8);

        return true;
    }

    /**
     * Edits one key of the translation. A non-null value is merged into the existing translation,
     * or into a new one, and the result is saved through updateTranslation.
     */
    public final boolean updateTranslationField(final String key, final String value, final String failureMessage)
    {
        if (value != null)
        {
            JSONObject object = JsonUtils.getObjectOrNull(("translation"), this.getJson());

            if (object == null)
            {
                object = new JSONObject();
            }

            JsonUtils.putSafely(object, key, value);
            return this.updateTranslation(failureMessage, object);
        }

        // Clearing a key when no translation exists returns false, so the callers leave their
        // caches unchanged.
        JSONObject object = JsonUtils.getObjectOrNull(("translation"), this.getJson());

        if (object == null)
        {
            return false;
        }

        object.remove(key);
        // Example: with translation {"from":"en","text":"Hola"}, clearing "text" leaves
        // {"from":"en"}. Clearing "from" afterwards leaves nothing, so the whole "translation"
        // entry is removed.
        return this.updateTranslation(failureMessage, object.length() == 0 ? null : object);
    }


    /* parcelable */

    public AgreementData(final Parcel in)
    {
        // All fields are read back by ChatRoomMessage's Parcel constructor.
        super(in);
    }

    /**
     * Android looks up this static field, named CREATOR, to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<AgreementData> CREATOR = new ParcelCreator(10);

}
