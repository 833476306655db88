/*
 * Only the start and stop events matter to the monitor, so the other five callbacks are left
 * empty, and nothing happens until the object is registered with the Application.
 */
package com.dorvano.core.utilities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Activity lifecycle callbacks of BackgroundStateMonitor: started and stopped activities decide
 * whether the app is in the foreground.
 */
public final class BlinkTickBlock implements Application.ActivityLifecycleCallbacks {

    /**
     * Held strongly for as long as these callbacks stay registered.
     */
    @NonNull
    private final BackgroundStateMonitor monitor;

    public BlinkTickBlock(@NonNull final BackgroundStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onActivityStarted(@NonNull final Activity activity) {
        // Each start is passed on together with the activity itself, so the monitor can tell one
        // activity from another.
        monitor.onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(@NonNull final Activity activity) {
        monitor.onActivityStopped(activity);
    }

    /**
     * Creation, resume, pause, state saving and destruction do not change foreground state here.
     */
    @Override
    public void onActivityCreated(@NonNull final Activity activity, @Nullable final Bundle savedInstanceState) { }

    @Override
    public void onActivityResumed(@NonNull final Activity activity) { }

    @Override
    public void onActivityPaused(@NonNull final Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(@NonNull final Activity activity, @NonNull final Bundle outState) { }

    @Override
    public void onActivityDestroyed(@NonNull final Activity activity) { }
}
