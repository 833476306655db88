/*
 * Holds the fixed server roots, the relative path templates for the service's HTTP endpoints and
 * the real-time channel names, and joins a root with such paths through buildUrl. Templates with
 * %s have to be filled in before they reach buildUrl. That method splits each path on '/' and
 * appends the parts as URI segments, so any '%' left in would be encoded as a literal character.
 */
package com.dorvano.network.utilities;

import android.net.Uri;

@SuppressWarnings("unused")
public abstract class ApiEndpoints {

    public static final Uri ALPHA_URL = Uri.parse("https://alpha.service.example");

    public static final Uri BETA_URL = Uri.parse("https://beta.service.example");

    public static final Uri DEMO_URL = Uri.parse("https://demo.service.example");

    public static final Uri HOTFIX_URL = Uri.parse("https://hotfix.service.example");

    public static final Uri CLIENT_URL = Uri.parse("https://client.service.example");

    /**
     * The server that validates other server hosts: the default client server.
     */
    public static final Uri BASE_URL = CLIENT_URL;

    /**
     * When a filled template goes through buildUrl, a value containing '/' ends up as several
     * segments.
     */
    public static final String SKIN_APP_PATH = "company/%s/skinapp";

    public static final String ANDROID_ASSETS_PATH = "company/%s/assets/android";

    public static final String SPEECH_TO_TEXT_PATH = "stt";

    public static final String SEND_SMS_PATH = "sendsms";

    public static final String TEXT_TO_SPEECH_PATH = "tts";

    public static final String OPERATOR_PATH = "operators/%s";

    public static final String BUG_REPORT_PATH = "report/bug";

    public static final String PHOTO_MESSAGE_PATH = "messages/photo/%s/%s";

    public static final String PHOTO_PATH = "photo";

    public static final String CHANNEL_PHOTO_MESSAGE_PATH = "messages/channelphoto/%s/%s";

    public static final String CHANNEL_CHAT_PHOTO_PATH = "channelchatphoto";

    public static final String CHAT_FILE_PATH = "chatfile";

    public static final String CHAT_PHOTO_PATH = "chatphoto";

    public static final String CHAT_PHOTO_DOWNLOAD_PATH = "chatphoto/download/%s/%s";

    public static final String ORIGINAL_ATTACHMENT_PATH = "attachment/%s/%s/original";

    public static final String ATTACHMENT_PATH = "attachment/%s/%s/%s";

    /**
     * Like JWT_TOKEN_PATH, this carries a query, and buildUrl moves everything after '?' into it;
     * e.g. filled with a, b, c it yields segments messages/a/b and query around=c.
     */
    public static final String MESSAGES_AROUND_PATH = "messages/%s/%s?around=%s";

    public static final String MESSAGE_PATH = "messages/%s";

    public static final String MESSAGES_PATH = "messages";

    public static final String MESSAGE_STATUS_PATH = "messages/status";

    public static final String TRANSLATION_LANGUAGES_PATH = "chats/languages-for-translation";

    public static final String HELP_PATH = "help/%s/%s";

    public static final String ABOUT_PATH = "about/%s/%s";

    public static final String CUSTOMER_PARAMETER_PATH = "customerparameter/%s";

    public static final String EXECUTION_PATH = "v1/executions/%s";

    public static final String EXECUTION_EXISTS_PATH = "v1/executions/%s/exists";

    public static final String WORKFLOW_COUNT_PATH = "v1/workflows/count";

    public static final String WORKFLOW_EXISTS_PATH = "v1/workflows/%s/exists";

    public static final String WEB_LINK_PATH = "getsqweblink/%s/%s";

    public static final String JWT_TOKEN_PATH = "getjwttoken?company=%s";

    public static final String PERSONALIZATION_PATH = "company/%s/personalization";

    public static final String PLANS_JSON_PATH = "plans.json";

    /**
     * The channel names and prefixes from here on are plain strings, not paths; nothing in this
     * class combines them with a root.
     */
    public static final String WEBSOCKET_OPERATOR_PREFIX = "wsope";

    public static final String CLIENT_IO_CHANNEL = "fecliio";

    public static final String OPERATOR_IO_CHANNEL = "feopeio";

    public static final String WORKFLOW_CHANNEL_PREFIX = "workf";

    public static final String CLIENT_CHANNEL_PREFIX = "fecli";

    public static final String OPERATOR_CHANNEL_PREFIX = "feope";

    public static final String SERVER_PATH = "server/%s";

    // Appends each path's segments to the root; a "?..." part of a path becomes the encoded query.
    public static Uri buildUrl(Uri root, String... paths) {

        // buildUpon keeps the root's scheme, authority and any existing path, so new segments are
        // added after what the root already has.
        Uri.Builder builder = root.buildUpon();

        for (String path : paths) {

            String[] subpaths;

            int queryStartIdx = path.indexOf("?");

            // Setting the encoded query replaces any earlier one, so when several paths carry '?',
            // only the last path's query remains; the query text is taken as already encoded.
            if (queryStartIdx != -1) {

                builder.encodedQuery(path.substring(queryStartIdx + 1));

                path = path.substring(0, queryStartIdx);
            }

            // Splitting only after the query is cut off keeps '?' out of the last segment;
            // appendPath then encodes each part.
            subpaths = path.split("/");

            for (String subpath : subpaths) {

                builder.appendPath(subpath);
            }
        }

        return builder.build();
    }
}
