/*
 * Wraps LocationManager to get one fine-accuracy fix per tracking session and pass it to queued
 * completions and observers. requestLocation queues a completion. When it is not already tracking
 * and GPS is on, it goes through DispatchTask to startLocationUpdates, which turns tracking on,
 * arms a 15-second timer and asks for a single update on the main looper. onLocationChanged then
 * flows through LocationTask to notifyLocation and setLastLocation, which end the session, record
 * the fix and pass it to the completions LocationTask collects. Nearly every step is queued via
 * MainThreadHandlers, and callbacks is the only state guarded by a lock.
 */
package app.dispatch3;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;

import app.callbacks.AppLog;

import app.device.MainThreadHandlers;

import app.dispatch2.SwitchAdapter;

import com.dorvano.client.layout.activities.BaseDrawerActivity;
import com.dorvano.client.layout.fragments.customer.FragmentCallbacks;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Timers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class LocationProvider extends BaseLoggable implements LocationListener {

    /**
     * Session timeout: startTimer turns 15 seconds into 15000 ms, with ticks every 1000 ms.
     */
    private static final int TIMEOUT_SECONDS = 15;
    private static final int ACCURACY_FINE = Criteria.ACCURACY_FINE;

    public static final String LOCATION_SERVICE = Context.LOCATION_SERVICE;

    public static final int EVENT_ENABLED = 1;
    public static final int EVENT_DISABLED = 2;
    public static final int EVENT_UPDATE = 3;
    public static final int EVENT_PAUSED = 4;
    public static final int EVENT_STOPPED = 5;
    private final LocationManager locationManager;
    private final Criteria criteria;

    /**
     * Completions waiting for a fix. Every access in this class synchronizes on the list itself,
     * so an add and a drain never interleave.
     */
    private final List<Blocks.Completion<Location>> callbacks;
    private final Observers<Object> observers = new Observers<>();
    /**
     * Last published fix. It is replaced only in setLastLocation and compared there with
     * Objects.equals, which accepts null.
     */
    private Location lastLocation;
    /**
     * Cached state of the "gps" provider. It starts false, so the constructor's refresh notifies
     * observers when GPS is already on.
     */
    private boolean gpsEnabled;
    /**
     * True while a single-update request is outstanding. notifyLocation drops fixes when it is
     * false, and requestLocation starts no second request when it is true.
     */
    private boolean tracking;
    private CountDownTimer timer;

    public LocationProvider(BaseDrawerActivity context) {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(LOCATION_SERVICE);
        Objects.requireNonNull(locationManager);

        Criteria criteria = new Criteria();
        criteria.setAccuracy(ACCURACY_FINE);

        this.callbacks = new ArrayList<>();
        this.locationManager = locationManager;
        this.criteria = criteria;

        // Queues an initial read of the provider state so that gpsEnabled and the observers start
        // out current.
        Runnable action = new DispatchTask(this, 6);
        MainThreadHandlers.runOnMainThread(action);
    }

    public static void setLastLocation(LocationProvider target, Location value) {
        // The session is ended first, through DispatchTask 0, so the timer stops and tracking
        // clears before the new fix is published.
        MainThreadHandlers.runOnMainThread(new DispatchTask(target, 0));

        // Observers hear only about real changes. A repeat of the same fix still reaches the
        // completions through the call below.
        if (!Objects.equals(target.lastLocation, value)) {
            Location previousValue = target.lastLocation;
            target.lastLocation = value;

            SwitchAdapter runnable = new SwitchAdapter(target, value, previousValue);
            target.observers.e(runnable, true);
        }

        // LocationTask 0 passes value to the pending completions, whether or not it changed.
        MainThreadHandlers.runOnMainThread(new LocationTask(target, value, 0));
    }

    public static void refreshProviderState(LocationProvider target) {
        LocationManager locationManager = target.locationManager;
        // "gps" is the LocationManager GPS provider name. Only a change from the cached flag
        // reaches observers, so repeated refreshes stay silent.
        boolean isProviderEnabled = locationManager.isProviderEnabled("gps");

        if (target.gpsEnabled != isProviderEnabled) {
            target.gpsEnabled = isProviderEnabled;
            SwitchAdapter actionRunnable = new SwitchAdapter(target, isProviderEnabled, 20);
            target.observers.e(actionRunnable, true);
        }
    }

    public static void startTimer(LocationProvider target) {
        // Cancels any earlier timer. This stop has to take effect before target.timer is
        // reassigned below, or it would cancel the new timer instead of the old one.
        MainThreadHandlers.runOnMainThread(new DispatchTask(target, 2));

        // The tick and finish callbacks hold the provider weakly, so a running timer alone does
        // not keep it reachable.
        WeakReference self = new WeakReference(target);

        long timeout = TIMEOUT_SECONDS, interval = 1;

        long millisInFuture = TimeUnit.SECONDS.toMillis(timeout);
        FragmentCallbacks tickRunnable = new FragmentCallbacks(self, 14);

        long countDownInterval = TimeUnit.SECONDS.toMillis(interval);
        FragmentCallbacks finishRunnable = new FragmentCallbacks(self, 15);

        // The returned timer is stored before it starts, so stopTimer can cancel it.
        CountDownTimer timer = Timers.a(millisInFuture, countDownInterval, tickRunnable, finishRunnable);
        target.timer = timer;
        timer.start();
    }

    public static void stopTimer(LocationProvider target) {
        CountDownTimer timer = target.timer;
        // Repeated calls do nothing, because after the first call the field is null.
        if (timer == null) return;
        timer.cancel();
        target.timer = null;
    }

    public static void notifyLocation(LocationProvider target, Location value) {
        // Fixes that arrive while tracking is false are dropped without logging.
        if (!target.tracking) return;

        Object context = target;
        Locale locale = Locale.US;
        String format = "Location updated. [location = '%s']";
        Object[] arguments = new Object[]{ value };
        String message = String.format(locale, format, arguments);
        AppLog.debugTagged(context, message);

        // LocationTask 2 falls to its default branch, which calls setLastLocation.
        Runnable action = new LocationTask(target, value, 2);
        MainThreadHandlers.runOnMainThread(action);
    }

    public static void requestLocation(LocationProvider target, Blocks.Completion<Location> completion) {
        // A null completion is not stored, so the request still runs but nothing waits on its
        // result.
        if (completion != null) {
            synchronized (target.callbacks) {
                target.callbacks.add(completion);
            }
        }

        // A request is already in flight, and the completion just added waits for its fix.
        if (target.tracking) return;

        boolean[] gpsEnabled = new boolean[1];
        gpsEnabled[0] = false;

        // MultiTask 0 calls readGpsEnabled, which writes the flag into gpsEnabled[0]. The array is
        // read only after the wait returns.
        Runnable dispatchRunnable = new MultiTask(target, 0, gpsEnabled);
        MainThreadHandlers.runOnMainThreadAndWait(dispatchRunnable, true);

        if (gpsEnabled[0]) {
            Runnable dispatchTask = new DispatchTask(target, 1);
            MainThreadHandlers.runOnMainThread(dispatchTask);
        } else {
            // With GPS off, the completion stays queued and DispatchTask 7 reports that updates
            // are not authorized. This one is posted rather than passed to runOnMainThread.
            Runnable action = new DispatchTask(target, 7);
            MainThreadHandlers.post(action);
        }
    }

    public static void startLocationUpdates(LocationProvider target) {
        if (target.tracking)
            return;

        Runnable startRunnable = new DispatchTask(target, 3);
        MainThreadHandlers.runOnMainThread(startRunnable);

        // Asks for at most one fix, delivered to onLocationChanged on the main looper, using the
        // fine-accuracy criteria.
        target.locationManager.requestSingleUpdate(target.criteria, target, Looper.getMainLooper());
    }

    /**
     * Copies and clears under the same lock that requestLocation adds under, so each completion
     * lands in at most one drained batch.
     */
    public static void drainCompletions(LocationProvider provider, ArrayList list) {
        List<Blocks.Completion<Location>> callbacks = provider.callbacks;
        synchronized (callbacks) {
            list.addAll(callbacks);
            callbacks.clear();
        }
    }

    /**
     * Queues a refresh, then reads the cached flag. The read sees the refreshed value only if
     * runOnMainThread ran the refresh before returning.
     */
    public static void readGpsEnabled(LocationProvider provider, boolean[] gpsEnabled) {
        Runnable action = new DispatchTask(provider, 6);
        MainThreadHandlers.runOnMainThread(action);

        gpsEnabled[0] = provider.gpsEnabled;
    }

    public final void setTracking(boolean tracking) {
        // Only a real change is recorded and passed to observers.
        if (this.tracking == tracking)
            return;

        this.tracking = tracking;
        SwitchAdapter actionRunnable = new SwitchAdapter(this, tracking, 19);
        this.observers.e(actionRunnable, true);
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Moves to the main thread via LocationTask 1, which calls notifyLocation.
        Runnable action = new LocationTask(this, location, 1);
        MainThreadHandlers.runOnMainThread(action);
    }

    @Override
    public final void onProviderDisabled(String provider) {
        String message = "Provider disabled. [provider = '%s']";
        message = String.format(Locale.US, message, provider);
        AppLog.debugTagged(this, message);
    }

    @Override
    public final void onProviderEnabled(String provider) {
        String message = "Provider enabled. [provider = '%s']";
        message = String.format(Locale.US, message, provider);
        AppLog.debugTagged(this, message);
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        String message = "Provider status changed. [provider = '%s'; status = '%s'; bundle = '%s']";
        message = String.format(Locale.US, message, provider, status, extras);
        AppLog.debugTagged(this, message);
    }

    @Override
    public final String getLogTagPrefix() {
        return "LocationManager";
    }
}
