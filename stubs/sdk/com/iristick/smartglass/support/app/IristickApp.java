/*
 * Stand-in for the Iristick smart-glasses SDK (its service and headset can't be had here): only
 * the members the app calls. No Iristick headset or pocket unit is ever connected, so listeners
 * are kept but never called.
 */
package com.iristick.smartglass.support.app;

import android.os.Handler;

import com.iristick.smartglass.core.Headset;
import com.iristick.smartglass.core.IristickConnection2;
import com.iristick.smartglass.core.PocketUnit;

import java.util.ArrayList;
import java.util.List;

public final class IristickApp {
    private static final List<IristickConnection2> listeners = new ArrayList<>();

    private IristickApp() {
    }

    public static synchronized void registerConnectionListener(IristickConnection2 listener, Handler handler) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unregisterConnectionListener(IristickConnection2 listener) {
        listeners.remove(listener);
    }

    public static Headset getHeadset() {
        return null;
    }

    public static PocketUnit getPocketUnit() {
        return null;
    }
}
