/*
 * Click listener that holds the drawer activity weakly. Kind 0 maps to ActivityActionBlock mode 23
 * and any other kind to mode 24; each is passed with the resolved activity to Utilities.i.
 */
package com.dorvano.client.layout.activities;

import android.view.View;

import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class WeakClickListener implements View.OnClickListener {

    public final int kind;
    public final WeakReference activityRef;

    public WeakClickListener(WeakReference activityRef, int kind) {
        this.kind = kind;
        this.activityRef = activityRef;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                // The reference may already be cleared, so the activity passed on can be null.
                BaseDrawerActivity drawerActivity = (BaseDrawerActivity) activityRef.get();
                Utilities.i(drawerActivity, new ActivityActionBlock(23), null);
                return;
            }
            default: {
                BaseDrawerActivity drawerActivity = (BaseDrawerActivity) activityRef.get();
                Utilities.i(drawerActivity, new ActivityActionBlock(24), null);
                return;
            }
        }
    }
}
