/*
 * Tracks whether the application is in the foreground by keeping a set of activities reported as
 * started and not yet stopped, and tells AppStateListener observers about each change.
 * startMonitoring registers a BlinkTickBlock built with this monitor as activity lifecycle
 * callbacks. onActivityStarted and onActivityStopped update the set and call setState, which logs
 * the change and hands blocks to the listeners. stopMonitoring unregisters the callbacks, clears
 * the set and resets the state to UNKNOWN. getInstance returns the single instance held by a Lazy.
 */
package com.dorvano.core.utilities;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.core.managers.ActionBlock;
import com.dorvano.core.notifications.NotificationDispatcher;
import com.dorvano.roots.BaseApplication;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.utilities.Lazy;
import com.syvonia.jfkit.utilities.Observers;

import app.callbacks.AppLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Singleton utility class which monitors application background state changes.
 */
@SuppressWarnings("unused")
public final class BackgroundStateMonitor extends BaseLoggable {

    private static final Lazy<BackgroundStateMonitor> instance = Lazy.c(new ActionBlock(5));

    @NonNull
    private final Observers<AppStateListener> listeners = new Observers<>();

    @NonNull
    private final Set<Activity> resumedActivities =
        Collections.synchronizedSet(new HashSet<>());

    /**
     * Prevents registering or unregistering the lifecycle callbacks twice.
     */
    private boolean monitoring;

    @Nullable
    private BlinkTickBlock lifecycleCallbacks;

    @NonNull
    private AppState state = AppState.UNKNOWN;

    public static BackgroundStateMonitor getInstance() {
        return instance.a();
    }

    public final void addListener(@NonNull final AppStateListener listener) {listeners.g(listener);}

    @Override
    public final String getLogTagPrefix() {
        return "BackgroundStateMonitor";
    }

    /**
     * UNKNOWN counts as not in the background, so this is false before monitoring starts and after
     * it stops.
     */
    public final boolean isInBackground() {
        synchronized (this) {
            return state == AppState.BACKGROUND;
        }
    }

    public final void onActivityStarted(@NonNull final Activity activity) {
        resumedActivities.add(activity);
        setState(resumedActivities.isEmpty() ? AppState.BACKGROUND : AppState.FOREGROUND);
    }

    /**
     * Stopping an activity that was never added leaves the set as it was, and setState then
     * returns early if the state has not changed.
     */
    public final void onActivityStopped(@NonNull final Activity activity) {
        resumedActivities.remove(activity);
        setState(resumedActivities.isEmpty() ? AppState.BACKGROUND : AppState.FOREGROUND);
    }

    public final void removeListener(@NonNull final AppStateListener listener) {
        listeners.h(listener);
    }

    public final synchronized void setState(@NonNull final AppState newState) {
        final AppState oldState = this.state;
        // Repeated reports of the same state end here and notify nobody.
        if (oldState == newState) {return;}
        this.state = newState;
        logStateChange(newState, oldState);
        // A NotificationDispatcher carrying both states goes out on every real change, including
        // changes to and from UNKNOWN.
        listeners.e(new NotificationDispatcher(this, newState, oldState), true);
        // Leaving UNKNOWN is a first reading, not a transition. For example, UNKNOWN to FOREGROUND
        // sends only the dispatcher, while FOREGROUND to BACKGROUND sends the dispatcher and then
        // ActionBlock 6.
        if (oldState != AppState.UNKNOWN) {
            if (newState == AppState.BACKGROUND) {
                listeners.e(new ActionBlock(this, 6), true);
            } else if (newState == AppState.FOREGROUND) {
                listeners.e(new ActionBlock(this, 7), true);
            }
        }
    }

    public final void startMonitoring() {synchronized (this) {
        if (monitoring) {return;}
        synchronized (this) {monitoring = true;}
        // Kept in a field so that stopMonitoring unregisters the very same object.
        lifecycleCallbacks = new BlinkTickBlock(this);
        BaseApplication.getInstance().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }}

    public final void stopMonitoring() {synchronized (this) {
        if (!monitoring) {return;}
        synchronized (this) {monitoring = false;}
        if (lifecycleCallbacks != null) {
            BaseApplication.getInstance().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
        // Cleared so that activities seen before stopping do not count after a restart. Returning
        // to UNKNOWN also makes a restart's first change count as a first reading again.
        resumedActivities.clear();
        setState(AppState.UNKNOWN);
    }}

    public final void logStateChange(@NonNull final AppState newState, @NonNull final AppState oldState) {
        switch (newState) {
            case BACKGROUND:
            AppLog.infoTagged(this, String.format(Locale.US, "Application %s in background.",
                    oldState != AppState.UNKNOWN ? "went" : "is"));
                break;
            case FOREGROUND:
            AppLog.infoTagged(this, String.format(Locale.US, "Application %s in foreground.",
                    oldState != AppState.UNKNOWN ? "returned" : "is"));
                break;
            case UNKNOWN:
                AppLog.infoTagged(this, "Application background state unknown.");
                break;
        }
    }
}
