/*
 * Runs one sign-in screen step chosen by kind: locking or unlocking the form, showing the password
 * alert, finishing with a result, refreshing the network banner, or calling static activity
 * helpers. ActionBlock posts it with runOnUiThread, and the view calls inside need that thread.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.expert.ExpertSignInFragment;

public final class SignInRunnable implements Runnable {

    public final int kind;
    public final ExpertSignInActivity activity;

    public SignInRunnable(ExpertSignInActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Kinds 0 and 3 are opposites: 0 disables the fields and submit button, and 3
                // re-enables them after a failed sign-in.
                ExpertSignInFragment signInFragment = (ExpertSignInFragment) activity.getHost().signInFragment.get();
                signInFragment.setFieldsEnabled(false);
                signInFragment.setSubmitEnabled(false);
                return;
            }
            case 1: {
                // The alert is shown before the form is reset. Its only button is OK with no
                // listener, so dismissing it triggers nothing more.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle(R.string.email_alert_title);
                builder.setMessage(R.string.email_alert_message_password);
                builder.setPositiveButton(R.string.general_ok, null);
                builder.create().show();
                ((ExpertSignInFragment) activity.getHost().signInFragment.get()).reset();
                return;
            }
            case 2: {
                // -1 is Activity.RESULT_OK, so the caller receives a success result before this
                // activity finishes.
                int resultCode = -1;
                activity.setResult(resultCode);
                activity.finish();
                return;
            }
            case 3: {
                ExpertSignInFragment signInFragment = (ExpertSignInFragment) activity.getHost().signInFragment.get();
                signInFragment.setSubmitEnabled(true);
                signInFragment.setFieldsEnabled(true);
                return;
            }
            case 4: {
                activity.updateNetworkBanner();
                return;
            }
            case 5: {
                ExpertSignInActivity.openExpertActivity(activity);
                return;
            }
            case 6: {
                ExpertSignInActivity.checkInstallIntentTimeout(activity);
                return;
            }
            default: {
                // Every kind above 6 runs the pending install action.
                ExpertSignInActivity.runPendingInstallAction(activity);
                return;
            }
        }
    }
}
