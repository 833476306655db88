/*
 * Carries one activity lifecycle event to a listener: a_4 casts the listener to
 * BackgroundStateMonitor and calls onActivityStopped for kind 0 or onActivityStarted for any other
 * kind.
 */
package com.dorvano.core.utilities;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.syvonia.jfkit.utilities.BaseObserver;

public final class ActivityStateBlock implements BaseObserver.ExecutionBlock {

    public static final int
        ACTIVITY_STATE_BLOCK_KIND_STOPPED = 0;

    public final int kind;
    public final Activity activity;

    public ActivityStateBlock(final Activity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void a_4(@NonNull final Object listener) {
        switch (kind) {
            case ACTIVITY_STATE_BLOCK_KIND_STOPPED:
                ((BackgroundStateMonitor) listener).onActivityStopped(activity);
                break;
            // Any kind other than 0 counts as a start, so an unknown kind is still delivered.
            default:
                ((BackgroundStateMonitor) listener).onActivityStarted(activity);
                break;
        }
    }
}
