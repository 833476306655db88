/*
 * Pairs a request id with its JSON response. As an if-let block, it reports the outcome to the
 * view, which it casts to WebRtcActivity. The result is success when the response's success flag
 * holds, and otherwise an Error built from errorcode and errortext. As a storage condition, it
 * hands both values to PersistenceHelper.setCustomer.
 */
package com.dorvano.client.dependencies.webrtc;

import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.Storage;
import com.dorvano.persistence.StorageCondition;
import com.syvonia.jfkit.utilities.Utilities;

import app.device.JsonUtils;

import org.json.JSONObject;

public final class ResponseHandler implements Utilities.IfLetBlock, StorageCondition {

    public final JSONObject response;
    public final String requestId;

    /**
     * The handler argument is not kept; both constructors store only the id and the response.
     */
    public ResponseHandler(AssistanceProtocolHandler handler, JSONObject response, String requestId) {
        super();

        this.response = response;
        this.requestId = requestId;
    }

    public ResponseHandler(String requestId, JSONObject response) {
        super();

        this.requestId = requestId;
        this.response = response;
    }

    @Override
    public final void a_4(Object view) {
        JSONObject response = this.response;

        if (JsonUtils.optBooleanOrDefault("success", response)) {
            ((WebRtcActivity) ((AssistanceView) view)).onRequestResult(this.requestId, true, null);

            return;
        }

        // Code 2 is used when errorcode is absent. For example, a response of {"success": false}
        // yields an Error with code 2 and null text, since null is passed as the errortext
        // fallback.
        Integer defaultCode = 2;

        Integer errorCode = JsonUtils.getIntOrNull("errorcode", response);
        int i = errorCode != null ? errorCode.intValue() : defaultCode.intValue();

        String errorText = JsonUtils.getStringOrDefault(response, "errortext", null);

        com.syvonia.jfkit.data.Error error = new com.syvonia.jfkit.data.Error(i, "AssistanceProtocolHandler", errorText, null);

        ((WebRtcActivity) ((AssistanceView) view)).onRequestResult(this.requestId, false, error);
    }

    @Override
    public final boolean matches(Storage persistence) {
        return PersistenceHelper.setCustomer(this.requestId, this.response, persistence);
    }
}
