/*
 * Stand-in for a Google account signed in through Google's sign-in service (see GoogleSignIn):
 * its ID token is an unsigned JWT whose payload names the account, which the backend stand-in
 * reads back.
 */
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class GoogleSignInAccount {

    private final String email;
    private final String givenName;
    private final String familyName;

    public GoogleSignInAccount(final String email, final String givenName, final String familyName) {
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getIdToken() {
        try {
            final String payload = new JSONObject().put("email", email).put("given_name", givenName).put("family_name", familyName).toString();
            final int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            return Base64.encodeToString("{}".getBytes(StandardCharsets.UTF_8), flags) + "."
                    + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), flags) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
