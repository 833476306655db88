/*
 * Closes one gallery activity, fixed at construction, on any broadcast it receives; neither the
 * context nor the intent's action or extras are examined.
 */
package com.dorvano.client.layout.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes the gallery activity on receipt of a broadcast.
 */
public final class GalleryCloseReceiver extends BroadcastReceiver
{
    final ExpertImageGalleryActivity activity;

    public GalleryCloseReceiver(ExpertImageGalleryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        activity.finish();
    }
}
