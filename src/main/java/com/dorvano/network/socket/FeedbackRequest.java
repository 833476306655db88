/*
 * Carries one feedback value for the customer socket. a_4 expects a customer network manager, gets
 * its socket handler and sends the send-feedback command with a new request wrapping the same
 * data; writeFields writes only the amount under "value" and ignores the message id.
 */
package com.dorvano.network.socket;

import com.dorvano.data.FeedbackType;
import com.syvonia.jfkit.utilities.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.CustomerNetworkManager;

public final class FeedbackRequest implements SocketMessageWriter, Executor.ExecutorBlock {
    public final FeedbackType data;

    public FeedbackRequest(FeedbackType data) {
        this.data = data;
    }

    @Override
    public void writeFields(String messageId, JSONObject output) throws JSONException {
        output.put("value", data.amount);
    }

    @Override
    public void a_4(Object networkManager) {
        SocketEmitter handler = ((CustomerNetworkManager) networkManager).createSocketHandler();
        handler.sendRequestWithOptions(SocketCommand.CUSTOMER_ASSISTANCE_SEND_FEEDBACK, new FeedbackRequest(data), SocketManager.class, null, null);
    }
}
