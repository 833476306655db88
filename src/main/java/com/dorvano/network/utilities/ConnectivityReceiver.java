/*
 * Passes each broadcast it receives to the monitor given to setMonitor, which is held through a
 * WeakReference; when the lookup yields null, the broadcast is ignored.
 */
package com.dorvano.network.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class ConnectivityReceiver extends BroadcastReceiver {

    private WeakReference<NetworkReachabilityMonitor> monitorReference;

    public void setMonitor(NetworkReachabilityMonitor monitor) {

        this.monitorReference = Utilities.r(monitor);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        NetworkReachabilityMonitor monitor = Utilities.p(this.monitorReference);

        if (monitor != null) {

            monitor.onNetworkChanged(context);
        }
    }
}
