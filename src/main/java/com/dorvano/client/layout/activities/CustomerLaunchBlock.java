/*
 * A parameterless block that starts assistance for a CustomerActivity with a stored Intent. The
 * kind chooses between two static CustomerActivity entry points, and both receive the intent first
 * and the activity second.
 */
package com.dorvano.client.layout.activities;

import android.content.Intent;

import com.syvonia.jfkit.data.Blocks;

public final class CustomerLaunchBlock implements Blocks.Block {
    public final CustomerActivity activity;
    public final Intent intent;
    public final int kind;

    public CustomerLaunchBlock(CustomerActivity activity, Intent intent, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void b() {
        switch (this.kind) {
            case 0: {
                CustomerActivity activity = this.activity;
                Intent intent = this.intent;

                // Kind 0 goes through launchAssistanceIntent.
                CustomerActivity.launchAssistanceIntent(intent, activity);
                break;
            }

            // Any other kind goes through startAssistanceActivity instead.
            default:
                CustomerActivity activity = this.activity;
                Intent intent = this.intent;

                CustomerActivity.startAssistanceActivity(intent, activity);
        }
    }
}
