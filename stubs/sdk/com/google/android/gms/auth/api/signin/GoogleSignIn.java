/*
 * Stand-in for Google's sign-in service (Google Play services' account sign-in), which this
 * machine does not have: no Google account is signed in here, so its sign-in screen
 * (SignInHubActivity) answers cancelled unless a test's own call gives it an account
 * (setAccount). It holds only the members the app calls.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignIn {

    private static GoogleSignInAccount account;

    private GoogleSignIn() {
    }

    /** The account the sign-in screen answers with; null (no account here) cancels. */
    public static synchronized void setAccount(final GoogleSignInAccount signedIn) {
        account = signedIn;
    }

    static synchronized GoogleSignInAccount getAccount() {
        return account;
    }

    /**
     * The sign-in screen to start for a result. The listener hears when the client cannot reach
     * the sign-in service; this stand-in answers by itself, so it never does.
     */
    public static Intent getSignInIntent(final Activity activity, final GoogleApiClient.OnConnectionFailedListener listener) {
        return new Intent(activity, SignInHubActivity.class);
    }

    /** The account of a sign-in screen's result, or null when the sign-in was cancelled. */
    public static GoogleSignInAccount getSignedInAccount(final int resultCode, final Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        return new GoogleSignInAccount(data.getStringExtra("email"), data.getStringExtra("givenName"), data.getStringExtra("familyName"));
    }
}
