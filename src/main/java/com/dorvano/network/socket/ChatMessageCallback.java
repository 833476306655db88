/*
 * Packs a kind code and three untyped slots so one object can act as several callback types, each
 * method casting the slots its own way. writeFields reads them as date, room id and text to write
 * an outgoing text message; a_4 either passes a parsed socket event to a listener or builds a
 * guest customer; a turns agreement data into a received chat room message. The constructor and
 * the caller fix what the slots hold, so each method must only be called on an object built for
 * it.
 */
package com.dorvano.network.socket;

import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatRoomMessageReceivedData;
import com.dorvano.data.Customer2;

import app.device.IsoDateConverter;
import app.device.JsonUtils;
import app.callbacks.AppLog;

import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChatMessageCallback implements Observers.NotificationBlock, Blocks.SuccessBlock, Utilities.IfLetGetBlock, SocketMessageWriter {

    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * In a_4, kind 0 means event dispatch and any other kind means guest customer creation.
     */
    public ChatMessageCallback(int kind, Object obj1, Object obj2, Object obj3) {
        this.kind = kind;
        this.first = obj1;
        this.second = obj2;
        this.third = obj3;
    }

    /**
     * Example: id m1, room r and text hi give {msgid: m1, msg: {date, roomid: r, text: hi, type:
     * Text}}.
     */
    @Override
    public final void writeFields(String id, JSONObject obj) throws JSONException {
        Date d = (Date)this.first;
        String roomId = (String)this.second;
        String text = (String)this.third;

        obj.put("msgid", id);
        JSONObject jSONObject;
        // A failure while building the nested object is logged and msg is written as null, but a
        // failure in the outer puts reaches the caller.
        try {
            jSONObject = new JSONObject();
            jSONObject.put("date", IsoDateConverter.formatLocal(d, false));
            jSONObject.put("roomid", roomId);
            jSONObject.put("text", text);
            jSONObject.put("type", "Text");
        }
        catch(JSONException jSONException) {
            AppLog.error("JSON", "Failed to prepare new JSON object.");
            jSONObject = null;
        }
        obj.put("msg", jSONObject);
    }

    /**
     * The manager goes in the second slot and the owner in the third, which is not the parameter
     * order; a reads the message from the first slot and the owner from the third.
     */
    public ChatMessageCallback(JSONObject message, SocketCallback owner, SocketManager2 manager) {
        this.kind = 2;
        this.first = message;
        this.third = owner;
        this.second = manager;
    }

    @Override
    public void a_4(Object firstParm) {
        switch(this.kind) {
            // The argument is the listener; the stored handler parses the saved event arguments.
            case 0: {
                SocketEventHandler eventHandler = (SocketEventHandler) first;
                SocketManager2 manager2 = (SocketManager2) second;
                Object[] objs = (Object[]) third;
                ((SocketMessageListener) firstParm).onMessage(manager2, eventHandler.eventType, eventHandler.parse(Utilities.d(objs)));
                break;
            }
            default: {
                String identifier = (String) first;
                String name = (String) second;
                Blocks.Completion completion = (Blocks.Completion) third;
                Customer2 customer = new Customer2(identifier);
                // A guest signed in with its password; the reply is its web token.
                customer.guest = true;
                customer.password = name;
                customer.webToken = (String) firstParm;
                completion.c(customer);
                break;
            }
        }
    }

    @Override
    public final Object a(Object object) {
        JSONObject send = (JSONObject) this.first;
        SocketCallback owner = (SocketCallback) this.third;
        AgreementData agreementData = (AgreementData) object;
        String companyName = JsonUtils.getStringOrDefault(send, "company_name", null);
        String senderName = agreementData.getSubject();
        KeyedName currentUser = ((AbstractSocketController) owner).getOwner();
        // Example: the current user's own message with alert false gives hidden true; a missing
        // alert, another sender or a null current user gives hidden false.
        boolean isVisibleToOperator;
        // Only the current user's own messages may carry a disabled alert.
        if(senderName.equals(currentUser != null ? currentUser.getName() : null)) {
            Boolean b = Boolean.TRUE;
            Boolean v2 = JsonUtils.getBooleanOrNull("alert", send);
            isVisibleToOperator = (v2 != null) ? v2.booleanValue() : b.booleanValue();
        } else {
            isVisibleToOperator = true;
        }

        return new ChatRoomMessageReceivedData(agreementData, companyName, !isVisibleToOperator);
    }
}
