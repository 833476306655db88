/*
 * Fills a socket message JSON object with a message ID, a channel ID and an operators array. The
 * variant chosen at construction decides how the operator set is encoded: variant 0 hands it to an
 * email array helper, and any other value copies it as plain strings.
 */
package com.dorvano.network.socket;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a channel ID and the channel's operators into a socket message.
 */
public final class ChannelOperatorsPayload
        implements SocketMessageWriter {

    // CONSTANTS ======================================================================================================

    private static final int VARIANT_WITH_EMAILS = 0;

    // PROPERTIES =====================================================================================================

    public final int variant;
    public final String channelId;
    /**
     * Raw set whose elements must be strings for every variant except 0, because the default
     * branch casts each element to String.
     */
    public final HashSet operators;

    // INITIALIZATION =================================================================================================

    public ChannelOperatorsPayload(String channelId, HashSet operators, int variant) {
        this.variant = variant;

        this.channelId = channelId;

        this.operators = operators;
    }

    // INHERITED METHODS ==============================================================================================

    // SocketMessageWriter ==========================================================

    @Override
    public void writeFields(String messageId, JSONObject jsonObject)
            throws JSONException {

        // Variant 0 builds the array through ExpertSocketEmitter.toEmailJsonArray; every other
        // value, for example 1 or 2, falls through to the default branch.
        switch (variant) {
            case VARIANT_WITH_EMAILS: {
                SocketEmitter.putMessageId(messageId, jsonObject);

                jsonObject.put("channelid", channelId);

                jsonObject.put("operators", ExpertSocketEmitter.toEmailJsonArray(operators));

                return;
            }
            default: {
                SocketEmitter.putMessageId(messageId, jsonObject);

                jsonObject.put("channelid", channelId);

                // Each operator is copied as-is, and a non-String element throws
                // ClassCastException; HashSet iteration order is unspecified, so the array order
                // need not match insertion order.
                JSONArray array = new JSONArray();
                //noinspection unchecked
                for (String operator : (HashSet<String>) operators) {
                    array.put(operator);
                }
                jsonObject.put("operators", array);

                return;
            }
        }
    }

}
