/*
 * Consumer that sets a view's layout height to the assistance toolbar height from resources,
 * looked up through the stored Context.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.content.Context;
import android.view.ViewGroup;

import com.dorvano.client.glasses.R;

import java.util.function.Consumer;

import app.device.ResourceCache;

public final class ToolbarHeightConsumer implements Consumer {
    public final AssistanceHudFragment fragment;
    public final Context context;

    public ToolbarHeightConsumer(AssistanceHudFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public final void accept(Object obj) {
        ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams) obj;
        Float dimensionF = ResourceCache.getDimension(this.context, R.dimen.assistance_toolbar_height);
        // Unlike LayoutPaddingConsumer, this overwrites the height instead of keeping the larger
        // value, and a missing dimension gives 0. Example: 56.6 rounds to 57.
        layoutParams.height = dimensionF == null ? 0 : Math.round(dimensionF.floatValue());
    }
}
