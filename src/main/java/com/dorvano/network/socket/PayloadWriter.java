/*
 * Fills a socket message body whose fields depend on kind, and every kind first writes the message
 * id under "msgid". Kind 0 writes key as "company_code" and adds "pin" and "qrcode" only when they
 * are non-null, since putOpt skips nulls. Any other kind writes value under the caller's key and
 * the message under "msg".
 */
package com.dorvano.network.socket;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayloadWriter implements SocketMessageWriter {

    public final int kind;
    public final String key;
    public final String message;
    public final String value;

    /**
     * The first argument is stored as key.
     */
    public PayloadWriter(String context, String value, String message, int kind) {
        this.kind = kind;
        this.key = context;
        this.value = value;
        this.message = message;
    }

    @Override
    public final void writeFields(String messageId, JSONObject output) throws JSONException {
        switch (kind) {
            case 0:
                output.put("msgid", messageId);
                output.put("company_code", key);
                output.putOpt("pin", value);
                output.putOpt("qrcode", this.message);
                break;

            case 1:
                output.put("msgid", messageId);
                output.put(key, value);
                output.put("msg", this.message);
                break;

            default:
                output.put("msgid", messageId);
                output.put(key, value);
                output.put("msg", this.message);
                break;
        }
    }
}
