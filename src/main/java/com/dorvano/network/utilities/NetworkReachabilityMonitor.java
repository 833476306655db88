/*
 * Tracks whether the device has a connected active network and tells its listeners only when that
 * answer flips. A single shared instance owns a ConnectivityReceiver. register hooks that receiver
 * to connectivity broadcasts on the application context, each broadcast comes back through
 * onNetworkChanged, and unregister removes the receiver again.
 */
package com.dorvano.network.utilities;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.layout.fragments.customer.FragmentCallbacks;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;

import app.callbacks.AppLog;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

public final class NetworkReachabilityMonitor extends BaseLoggable {

    private static NetworkReachabilityMonitor instance;

    private final Observers<Object> listeners = new Observers<>();

    private final ConnectivityReceiver receiver = new ConnectivityReceiver();

    /**
     * Starts false, so a first broadcast that also finds no connection changes nothing and
     * notifies no one.
     */
    private boolean reachable = false;

    public static NetworkReachabilityMonitor getInstance() {

        if (instance == null) {

            synchronized (NetworkReachabilityMonitor.class) {

                if (instance == null) {

                    NetworkReachabilityMonitor monitor = new NetworkReachabilityMonitor();

                    // The receiver is linked to the monitor before the instance is published, so a
                    // receiver reached through getInstance already has its monitor.
                    monitor.receiver.setMonitor(monitor);

                    instance = monitor;
                }
            }
        }

        return instance;
    }

    @Override
    public final String getLogTagPrefix() {

        return "NetworkReachabilityMonitor";
    }

    public void register(AppDelegate appDelegate) {

        Context context = appDelegate.getApplicationContext();

        if (context != null) {

            ContextCompat.registerReceiver(context, this.receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), 2);
        }
    }

    public void onNetworkChanged(Context context) {

        // Any missing piece below, whether application context, ConnectivityManager or active
        // network, counts as unreachable rather than failing.
        Context appContext = context.getApplicationContext();

        boolean currentState;

        if (appContext == null) {

            currentState = false;
        }
        else {

            ConnectivityManager cm = (ConnectivityManager) Utilities.b(ConnectivityManager.class, appContext.getSystemService(Context.CONNECTIVITY_SERVICE));

            if (cm == null) {

                currentState = false;
            }
            else {

                NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

                if (activeNetworkInfo == null) {

                    currentState = false;
                }
                else {

                    currentState = activeNetworkInfo.isConnected();
                }
            }
        }

        // Repeated broadcasts with the same result stop here; e.g. two in a row that both report
        // connected notify listeners once.
        if (this.reachable == currentState) {

            return;
        }

        this.reachable = currentState;

        AppLog.warnTagged(this, "Network reachability changed: " + (currentState ? "reachable" : "unreachable") + ".");

        this.listeners.e(new FragmentCallbacks(new WeakReference<>(this), currentState), true);
    }

    public void unregister(AppDelegate appDelegate) {

        Context context = appDelegate.getApplicationContext();

        if (context != null) {

            // unregisterReceiver throws IllegalArgumentException if this receiver isn't registered
            // on this context, so call this only after a matching register.
            context.unregisterReceiver(this.receiver);
        }
    }
}
