/*
 * Drawer toggle that refreshes the action bar's back title each time the drawer finishes opening
 * or closing. Both callbacks first let the superclass update its own state. They then resolve the
 * weak reference and skip the work if the activity is gone or has no support action bar.
 */
package com.dorvano.client.layout.activities;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import java.lang.ref.WeakReference;

import app.callbacks.AppLog;

public final class WeakDrawerToggle extends androidx.appcompat.app.ActionBarDrawerToggle {

    final BaseDrawerActivity activity;
    final WeakReference activityRef;

    public WeakDrawerToggle(BaseDrawerActivity activity, BaseDrawerActivity host, DrawerLayout drawerLayout, WeakReference activityRef) {
        // drawer_open and drawer_close are the accessibility descriptions the toggle announces for
        // the two states.
        super(host, drawerLayout, com.dorvano.client.glasses.R.string.drawer_open, com.dorvano.client.glasses.R.string.drawer_close);
        this.activity = activity;
        this.activityRef = activityRef;
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        // The superclass runs first so the toggle's own indicator state is settled before the
        // title changes.
        super.onDrawerOpened(drawerView);
        BaseDrawerActivity drawerActivity = (BaseDrawerActivity) activityRef.get();
        if (drawerActivity != null) {
            AppLog.debugTagged(drawerActivity, "onDrawerOpened");
            androidx.appcompat.app.ActionBar value = drawerActivity.getSupportActionBar();
            if (value != null) {
                drawerActivity.updateBackTitle(value);
            }
        }
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // The same null checks as on opening guard against a collected activity or a screen
        // without an action bar.
        BaseDrawerActivity drawerActivity = (BaseDrawerActivity) activityRef.get();
        if (drawerActivity != null) {
            AppLog.debugTagged(drawerActivity, "onDrawerClosed");
            androidx.appcompat.app.ActionBar value = drawerActivity.getSupportActionBar();
            if (value != null) {
                drawerActivity.updateBackTitle(value);
            }
        }
    }
}
