/*
 * Holds one immutable customer code, date and text, and toJson copies them into a new JSONObject
 * under the keys customer_code, date and text.
 */
package com.dorvano.data;

import app.device.IsoDateConverter;
import app.device.JsonUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * A session code an expert used, kept in "expert.last_session_codes" as {customer_code, date, text}.
 */
public final class SessionCode {

    public final String customerCode;
    public final Date date;
    public final String text;

    public SessionCode(final String customerCode, final Date date, final String text) {
        this.customerCode = customerCode;
        this.date = date;
        this.text = text;
    }

    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        JsonUtils.putSafely(json, "customer_code", customerCode);
        // The Date is not put directly but first passed through IsoDateConverter.formatUtc, so the
        // stored value is its UTC formatting.
        JsonUtils.putSafely(json, "date", IsoDateConverter.formatUtc(date, true));
        JsonUtils.putSafely(json, "text", text);
        return json;
    }
}
