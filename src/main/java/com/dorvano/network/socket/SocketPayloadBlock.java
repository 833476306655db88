package com.dorvano.network.socket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the request for a company's queue lists: the message id and the company's code.
 */
public final class SocketPayloadBlock implements SocketMessageWriter {
    public final String userName;
    public final String deviceId;
    public final String company;
    public final int kind;

    public SocketPayloadBlock(String userName, String deviceId, String company, int kind) {
        this.userName = userName;
        this.deviceId = deviceId;
        this.company = company;
        this.kind = kind;
    }

    @Override
    public final void writeFields(String messageId, JSONObject json) throws JSONException {
        json.put("msgid", messageId);
        json.put("company_code", company);
    }
}
