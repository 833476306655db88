/*
 * Runs one step of the location flow, chosen by action, so that each step can be queued through
 * MainThreadHandlers as a plain Runnable. Actions 0 and 3 pair a tracking change with stopping or
 * starting the timeout timer. Action 1 starts an update request, 5 re-reads the GPS state before
 * reporting revoked authorization, and 6 refreshes the cached provider state. Any other value
 * reports that updates are not authorized.
 */
package app.dispatch3;

import app.callback2.CallbackRunnable;

import app.chat.DispatchRunnable;

import app.device.MainThreadHandlers;

public final class DispatchTask implements Runnable {

    /**
     * Selects the branch in run. LocationProvider queues 0, 1, 2, 3, 6 and 7, and 7 has no case,
     * so it reaches the default error branch.
     */
    public final int action;
    public final LocationProvider target;

    public DispatchTask(LocationProvider target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.action) {
            // Ends a tracking session: the timer stop is queued and tracking becomes false, so
            // notifyLocation drops any later fixes.
            case 0:
                MainThreadHandlers.runOnMainThread(new DispatchTask(this.target, 2));
                this.target.setTracking(false);
                break;
            case 1:
                LocationProvider.startLocationUpdates(this.target);
                break;
            case 2:
                LocationProvider.stopTimer(this.target);
                break;
            // Mirror of case 0: tracking turns on, then the 15-second timeout is queued.
            case 3:
                this.target.setTracking(true);
                MainThreadHandlers.runOnMainThread(new DispatchTask(this.target, 4));
                break;
            case 4:
                LocationProvider.startTimer(this.target);
                break;
            case 5:
                LocationProvider target = this.target;
                // This one-element array lets MultiTask write the GPS flag back. It is read only
                // after runOnMainThreadAndWait returns, so the default false stands if that task
                // never ran.
                boolean[] gpsEnabled = new boolean[1];
                gpsEnabled[0] = false;

                Runnable action = new MultiTask(target, 0, gpsEnabled);
                MainThreadHandlers.runOnMainThreadAndWait(action, true);

                if (!gpsEnabled[0]) {
                    Runnable callback = new CallbackRunnable(target, 2, "Authorization revoked while updating.", 10);
                    MainThreadHandlers.runOnMainThread(callback);
                }
                break;
            case 6:
                LocationProvider.refreshProviderState(this.target);
                break;
            default:
                // Reached for action 7, which requestLocation posts when GPS is off. The error is
                // handed on through DispatchRunnable action 27.
                String location = "location";
                String localizedMessage = "Updates are not authorized.";
                com.syvonia.jfkit.data.Error error =
                        new com.syvonia.jfkit.data.Error(2, location, localizedMessage, null);

                DispatchRunnable runnable = new DispatchRunnable(this.target, 27, error);
                MainThreadHandlers.runOnMainThread(runnable);
                break;
        }
    }
}
