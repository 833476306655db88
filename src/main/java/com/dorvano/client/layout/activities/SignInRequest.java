/*
 * Plays three roles around one credential string and one flag. As an execution block it connects a
 * CustomerActivity to the production environment. As a SocketMessageWriter it fills a sign-in JSON
 * object. As a ResultMapper it sets a created chat channel's topic and public flag.
 */
package com.dorvano.client.layout.activities;

import com.syvonia.jfkit.utilities.BaseObserver;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatChannelCreatedData;
import com.dorvano.data.ServerEnvironment;
import com.dorvano.network.socket.ResultMapper;
import com.dorvano.network.socket.SocketMessageWriter;
import com.dorvano.roots.BaseApplication;

import app.device.HmacSigner;

public final class SignInRequest implements BaseObserver.ExecutionBlock, SocketMessageWriter, ResultMapper {
    public final String credential;
    /**
     * Used as the marketing opt-in by writeFields and a_4, and as the channel's public flag by
     * map.
     */
    public final boolean flag;
    public final int kind;

    public SignInRequest(String credential, boolean flag, int kind) {
        this.kind = kind;
        this.credential = credential;
        this.flag = flag;
    }

    /**
     * Same fields as the other constructor, but with the flag given first.
     */
    public SignInRequest(boolean flag, String credential, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.credential = credential;
    }

    @Override
    public void a_4(Object o) {
        // Ignores kind. It always passes null settings, the PRODUCTION environment, the flag, true
        // and false to connectToServer, with the credential in the host position.
        CustomerActivity activity = (CustomerActivity) o;

        ServerEnvironment env = ServerEnvironment.PRODUCTION;
        boolean flag = this.flag;
        CustomerActivity.connectToServer(activity, null, this.credential, env, flag, true, false);
    }


    @Override
    public void writeFields(String key, JSONObject object) throws JSONException {
        Locale defaultLocale;
        // Kind 1 sends a Google token; other kinds send a password id.
        switch (this.kind) {
            case 1:
                // Country and language come from the device's default locale at the moment of
                // writing.
                defaultLocale = Locale.getDefault();
                object.put("country", defaultLocale.getCountry());
                object.put("language", defaultLocale.getLanguage());
                BaseApplication.getInstance();
                object.put("appid", "com.example.client.glasses");

                object.put("marketing", this.flag);
                String email = this.credential;
                // hashid is an HMAC signature of the same credential that is sent next to it, so
                // the two are always computed from one value.
                String signature = HmacSigner.sign(email);

                object.put("hashid", signature);
                object.put("token", email);
                // Only kind 1 also adds a type field.
                object.put("type", "google");
                break;

            default:
                defaultLocale = Locale.getDefault();
                object.put("country", defaultLocale.getCountry());
                object.put("language", defaultLocale.getLanguage());
                BaseApplication.getInstance();
                object.put("appid", "com.example.client.glasses");

                object.put("marketing", this.flag);
                email = this.credential;
                signature = HmacSigner.sign(email);

                object.put("hashid", signature);
                // Other kinds send the credential under passwordid and add no type field.
                object.put("passwordid", email);
        }
    }

    @Override
    public Object map(Object o) {
        // Changes the channel inside the result and returns the same object it received, with no
        // copy.
        ChatChannelCreatedData data = (ChatChannelCreatedData) o;
        ChatChannel channel = data.getChannel();
        channel.setTopic(this.credential);
        channel.setPublic(this.flag);

        return data;
    }
}
