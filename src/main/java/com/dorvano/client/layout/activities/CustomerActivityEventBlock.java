/*
 * Maps a type code to one action on a CustomerActivity when the block runs. The actions are:
 * showing a denied location request, running UI action 4, clearing the location request, logging
 * sign-out, handling queue exit, or finishing when requested. Any other code clears the
 * launching-assistance state.
 */
package com.dorvano.client.layout.activities;

import app.callbacks.AppLog;

import com.syvonia.jfkit.data.Blocks;

public final class CustomerActivityEventBlock implements Blocks.Block
{
    public final CustomerActivity activity;
    public final int type;


    public CustomerActivityEventBlock(CustomerActivity activity, int type)
    {
        this.type = type;
        this.activity = activity;
    }


    @Override
    public void b()
    {
        CustomerActivity activity = this.activity;
        switch (type) {
            case 0: {
                final int UNSET_CODE = CustomerActivity.UNSET_CODE;
                // No location is passed, only the fixed denial text.
                activity.showLocation(null, "Request denied.");
            } break;

            case 1: {
                final int UNSET_CODE = CustomerActivity.UNSET_CODE;
                // runOnUiThread runs the action at once when already on the UI thread and posts it
                // otherwise, so this branch can be triggered from any thread.
                activity.runOnUiThread(new CustomerUiAction(activity, 4));
            } break;

            case 2: {
                CustomerActivity.clearLocationRequest(activity);
            } break;

            case 3: {
                final int UNSET_CODE = CustomerActivity.UNSET_CODE;
                // The activity itself is passed as the log tag.
                AppLog.infoTagged(activity, "Signed out properly.");
            } break;

            case 4: {
                CustomerActivity.onQueueExited(activity);
            } break;

            case 5: {
                CustomerActivity.finishIfRequested(activity);
            } break;

            default: {
                CustomerActivity.clearLaunchingAssistance(activity);
            } break;
        }
    }
}
