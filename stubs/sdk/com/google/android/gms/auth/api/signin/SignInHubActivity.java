/*
 * Stand-in for the screen of Google's sign-in service (see GoogleSignIn): it answers at once with
 * the account a test gave it, or cancelled when there is none.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final GoogleSignInAccount account = GoogleSignIn.getAccount();
        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("email", account.getEmail())
                    .putExtra("givenName", account.getGivenName()).putExtra("familyName", account.getFamilyName()));
        }
        finish();
    }
}
