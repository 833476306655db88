/*
 * Carries a type code and two strings and reuses them in four roles. As a notification block it
 * passes both strings to an ActivityHost2 observer. As a result mapper it writes them into a
 * sign-in customer or an Expert. As a socket message writer it fills request fields chosen by
 * type, and as a storage condition it marks an expert chat channel as synced. The type affects
 * only the mapper and writer roles.
 */
package com.dorvano.client.dependencies.webrtc;

import com.dorvano.data.Customer2;
import com.dorvano.data.Expert;
import com.dorvano.network.socket.ResultMapper;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketMessageWriter;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.Storage;
import com.dorvano.persistence.StorageCondition;
import com.syvonia.jfkit.utilities.Observers;

import app.responses.SignInResult;
import app.device.DeviceInfo;
import app.device.HmacSigner;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class  RequestPayload implements Observers.NotificationBlock, SocketMessageWriter, ResultMapper, StorageCondition
{
    /**
     * Selects the writeFields and map branches: 1 writes a hashid, 2 a qrcode, 3 and 7 username
     * and password, 5 numeriqid and passwordid, and 6 a pin. Type 4 is handled only by map, and
     * any other value, including 0, takes both default branches.
     */
    public final int type;
    public final String primaryValue, secondaryValue;

    public RequestPayload(int backstackID, String value1, String value2)
    {
        this.type = backstackID;
        this.primaryValue = value1;
        this.secondaryValue = value2;
    }

    /**
     * The handler argument is not stored. This constructor always yields type 0, so writeFields
     * writes msgid, company_code and msg, and map takes the Expert branch.
     */
    public RequestPayload(AssistanceProtocolHandler assistanceDelegate, String value1, String value2)
    {
        this.type = 0;
        this.primaryValue = value1;
        this.secondaryValue = value2;
    }

    @Override
    public void a_4(Object observer)
    {
        String value2 = this.secondaryValue;

        ((ActivityHost2) observer).onMessage(this.primaryValue, value2);
    }

    @Override
    public Object map(Object value)
    {
        // Only type 4 expects a SignInResult. Every other type casts the value to Expert, so a
        // mismatched type and value fails with ClassCastException.
        switch (this.type)
        {
            case 4:
            {
                SignInResult result = (SignInResult) value;

                Customer2 customer = result.getCustomer();

                // In both branches primaryValue lands in the password field and secondaryValue in
                // the name field.
                customer.password = this.primaryValue;

                customer.username = this.secondaryValue;

                return (result);
            }
            default: {

                Expert expert = (Expert) value;

                expert.password = this.primaryValue;
                expert.name = this.secondaryValue;

                return (expert);
            }
        }

    }

    @Override
    public void writeFields(String messageId, JSONObject message) throws JSONException
    {
        switch (this.type)
        {
            case 3:
            {
                JSONObject obj = new JSONObject();
                // Types 3 and 5 send the same device info and a capabilities object with
                // candidatearray and restartnegotiation both true; they differ only in their two
                // credential keys.
                SocketEmitter.putDeviceInfo(message);

                obj.put("candidatearray", true);
                obj.put("restartnegotiation", true);
                message.put("capabilities", obj);
                message.put("password", this.primaryValue);
                message.put("username", this.secondaryValue);
                return;
            }
            case 5:
            {
                JSONObject obj = new JSONObject();
                SocketEmitter.putDeviceInfo(message);

                obj.put("candidatearray", true);
                obj.put("restartnegotiation", true);
                message.put("capabilities", obj);
                message.put("numeriqid", this.primaryValue);
                message.put("passwordid", this.secondaryValue);
                return;
            }
            case 6:
            {
                message.put("msgid", messageId);
                message.put("company_code", this.primaryValue);
                // lang is the default locale's language code at send time, for example "en" under
                // an English locale.
                message.put("lang", Locale.getDefault().getLanguage());
                message.put("pin", this.secondaryValue);
                return;
            }
            case 7:
            {
                SocketEmitter.putDeviceInfo(message);

                // Unlike type 3, no capabilities object is sent; instead this type flags customer,
                // force_logon and mobile and adds the installation id as macaddresses.
                message.put("customer", true);
                message.put("force_logon", true);
                message.put("macaddresses", DeviceInfo.installId);
                message.put("mobile", true);
                message.put("password", this.primaryValue);
                message.put("username", this.secondaryValue);
                return;
            }
            case 2:
            {
                message.put("msgid", messageId);
                message.put("company_code", this.primaryValue);
                message.put("lang", Locale.getDefault().getLanguage());
                message.put("qrcode", this.secondaryValue);
                return;
            }
            case 1:
            {
                String value1 = this.primaryValue;
                // The username goes out both in plain form and signed as hashid, next to the
                // password.
                message.put("hashid", HmacSigner.sign(value1));
                message.put("password", this.secondaryValue);
                message.put("username", value1);
                return;
            }
            default: {

                // The default branch, like types 2 and 6, echoes messageId as msgid; the other
                // types ignore messageId.
                message.put("msgid", messageId);
                message.put("company_code", this.primaryValue);
                message.put("msg", this.secondaryValue);
                return;
            }
        }
    }

    @Override
    public boolean matches(Storage storage)
    {
        return PersistenceHelper.setExpertChatChannelSynced(this.primaryValue, this.secondaryValue, storage);
    }
}
