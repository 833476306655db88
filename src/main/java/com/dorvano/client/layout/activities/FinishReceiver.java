/*
 * A broadcast receiver tied to one full-screen gallery activity. It finishes that activity
 * whenever it receives any broadcast.
 */
package com.dorvano.client.layout.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class FinishReceiver extends BroadcastReceiver {
    final ExpertFullScreenImageGalleryActivity activity;

    public FinishReceiver(ExpertFullScreenImageGalleryActivity expertFullScreenImageGalleryActivity) {
        this.activity = expertFullScreenImageGalleryActivity;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // The intent is not inspected, so whatever filter it is registered with decides which
        // broadcasts close the gallery.
        this.activity.finish();
    }
}
