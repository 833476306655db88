/*
 * Holds one parsed socket event as an untyped payload, which may be null, together with the msgid
 * of the request it answers.
 */
package com.dorvano.network.socket;

import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.utilities.Utilities;

public final class ReceivedData extends BaseLoggable {
    private final Object payload;
    /**
     * Null when the event carried no msgid, and always null for the profile, queue and sign-in
     * results ResponseParser builds.
     */
    private final String msgId;

    public ReceivedData(Object payload, String msgId) {
        this.payload = payload;
        this.msgId = msgId;
    }

    @Override
    public final String getLogTagPrefix() {
        return "SocketReceivedData";
    }

    public Object getPayload() {
        return payload;
    }

    /**
     * The payload goes to Utilities.b together with the requested class.
     */
    public <T> T getPayloadAs(Class<T> cls) {
        //noinspection unchecked
        return Utilities.b((Class<T>) cls, payload);
    }

    public String getMsgId() {
        return msgId;
    }
}
