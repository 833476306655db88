/*
 * Runs one action on an ExpertActivity chosen by a numeric code. Codes 0 to 5 each run their own
 * action and return, and any other code falls through to showTabBarIfIdle.
 */
package com.dorvano.client.layout.activities;

import android.app.Activity;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dorvano.client.glasses.R;

public final class ExpertActivityAction implements Runnable
{
    public final int action;
    public final ExpertActivity activity;


    public ExpertActivityAction(ExpertActivity activity, int action)
    {
        this.action = action;
        this.activity = activity;
    }


    @Override
    public final void run()
    {
        final ExpertActivity activity = this.activity;
        // Every listed case ends with return rather than break, so only unlisted codes reach the
        // call after the switch.
        switch (action) {
        case 0: {
            activity.toggleOperatorsVisible();
        } return;

        case 1: {
            ExpertActivity.checkInstallIntentTimeout(activity);
        } return;

        case 2: {
            ExpertActivity.runPendingInstallAction(activity);
        } return;

        case 3: {
            // The result is set before finish() so that it is part of what the calling activity
            // receives.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } return;

        case 4: {
            Toast.makeText(activity, R.string.connection_in_progress, Toast.LENGTH_LONG).show();
        } return;

        case 5: {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.general_error);
            builder.setMessage(R.string.error_network_server_host_failure_reason_not_validated);
            // A null listener leaves OK with only its default dismiss behaviour.
            builder.setPositiveButton(R.string.general_ok, null);
            builder.create().show();
        } return;
        }

        // any other action.
        ExpertActivity.showTabBarIfIdle(activity);
    }
}
