/*
 * Carries one location through the delivery step named by action. Action 1 filters it through
 * notifyLocation, 0 calls every collected completion with it, and any other value (2 in
 * LocationProvider) records it via setLastLocation.
 */
package app.dispatch3;

import android.location.Location;

import app.chat.DispatchRunnable;

import app.device.MainThreadHandlers;

import com.syvonia.jfkit.data.Blocks;

import java.util.ArrayList;
import java.util.Iterator;

public final class LocationTask implements Runnable {

    public final int action;
    public final LocationProvider target;
    public final Location location;

    public LocationTask(LocationProvider target, Location value, int action) {
        this.action = action;
        this.target = target;
        this.location = value;
    }

    @Override
    public void run() {
        switch (this.action) {
            case 0:
                LocationProvider target = this.target;
                // DispatchRunnable action 28 fills this list, and that call is awaited, so the
                // list is read only after it returns. The completions are then called outside the
                // provider's lock.
                ArrayList items = new ArrayList();
                DispatchRunnable runnable = new DispatchRunnable(target, 28, items);
                MainThreadHandlers.runOnMainThreadAndWait(runnable, true);

                Iterator callbacks = items.iterator();
                while (callbacks.hasNext()) {
                    ((Blocks.Completion) callbacks.next())
                            .c(this.location);
                }

                break;
            case 1:
                LocationProvider.notifyLocation(this.target, this.location);
                break;
            default:
                LocationProvider.setLastLocation(this.target, this.location);
                break;
        }
    }
}
