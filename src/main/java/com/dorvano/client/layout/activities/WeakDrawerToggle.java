package com.dorvano.client.layout.activities;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import java.lang.ref.WeakReference;

import app.callbacks.AppLog;

/**
 * Re-applies the back title whenever the drawer opens or closes. It reads the activity through the
 * weak reference and does nothing once that activity has been collected.
 */
public final class WeakDrawerToggle extends androidx.appcompat.app.b {

    final BaseDrawerActivity activity;
    final WeakReference activityRef;

    public WeakDrawerToggle(BaseDrawerActivity activity, BaseDrawerActivity host, DrawerLayout drawerLayout, WeakReference activityRef) {
        super(host, drawerLayout);
        this.activity = activity;
        this.activityRef = activityRef;
    }

    @Override
    public final void a(View drawerView) {
        // The base behaviour runs first; the title update comes after it.
        super.a(drawerView);
        BaseDrawerActivity drawerActivity = (BaseDrawerActivity) activityRef.get();
        if (drawerActivity != null) {
            AppLog.debugTagged(drawerActivity, "onDrawerOpened");
            com.facebook.imagepipeline.nativecode.b value = drawerActivity.getBackTitle();
            if (value != null) {
                drawerActivity.updateBackTitle(value);
            }
        }
    }

    @Override
    public final void b(View drawerView) {
        super.b(drawerView);
        BaseDrawerActivity drawerActivity = (BaseDrawerActivity) activityRef.get();
        if (drawerActivity != null) {
            AppLog.debugTagged(drawerActivity, "onDrawerClosed");
            com.facebook.imagepipeline.nativecode.b value = drawerActivity.getBackTitle();
            if (value != null) {
                drawerActivity.updateBackTitle(value);
            }
        }
    }
}
