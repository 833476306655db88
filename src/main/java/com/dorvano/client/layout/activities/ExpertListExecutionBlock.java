/*
 * Observer callback that treats the observed object as an ExpertActivity and posts an
 * UnreadBadgeTask with the stored list to its UI thread. Mode 0 passes task mode 0, and any other
 * value passes task mode 1.
 */
package com.dorvano.client.layout.activities;

import com.syvonia.jfkit.utilities.BaseObserver;

import java.util.List;

public final class ExpertListExecutionBlock implements BaseObserver.ExecutionBlock {

    public final int mode;

    public final List items;

    public ExpertListExecutionBlock(final int mode, final List items) {

        this.mode = mode;

        this.items = items;
    }

    @Override
    public final void a_4(final Object object) {

        // An observed object of any other type throws ClassCastException here.
        final ExpertActivity activity = (ExpertActivity) object;

        switch (this.mode) {

            case 0:

                activity.runOnUiThread(new UnreadBadgeTask(activity, this.items, 0));

                break;

            default:

                activity.runOnUiThread(new UnreadBadgeTask(activity, this.items, 1));
        }
    }
}
