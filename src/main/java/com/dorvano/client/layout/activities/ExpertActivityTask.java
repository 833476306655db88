/*
 * Runnable that calls one of two static ExpertActivity methods with the stored activity and
 * expert: kind 0 calls restartOnce, and any other kind calls logoutAndReset; ActivityActionBlock2
 * posts kind 1 to the UI thread.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.data.Expert;

public final class ExpertActivityTask implements Runnable {
    public final int kind;
    public final ExpertActivity activity;
    public final Expert payload;
    @Override public final void run() {
        switch (kind) {
            case 0:
                ExpertActivity.restartOnce(activity, payload);
                return;
            default:
                ExpertActivity.logoutAndReset(activity, payload);
                return;
        }
    }

    public ExpertActivityTask(final ExpertActivity activity, final Expert payload, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }
}
