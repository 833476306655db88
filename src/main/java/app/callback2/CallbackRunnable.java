package app.callback2;

import app.chat.DispatchRunnable;
import app.device.MainThreadHandlers;
import app.dispatch3.DispatchTask;
import app.dispatch3.LocationProvider;

import com.dorvano.network.socket.AbstractSocketController;

import java.lang.ref.WeakReference;

/**
 * Runnable shared by several deferred actions; {@code kind} selects the action,
 * applied to {@code target} with {@code number} and {@code argument}.
 */
public final class CallbackRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final int number;
    public final Object argument;

    /**
     * Takes argument before number; the constructor below takes them the other way round, and both
     * fill the same fields.
     */
    public CallbackRunnable(Object target, Object argument, int number, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.number = number;
    }

    @Override
    public void run() {
        // A target or argument of the wrong type for its kind fails its cast with
        // ClassCastException.
        switch(kind) {
            case 1:
                AbstractSocketController.startTimer(((AbstractSocketController) target), number, (WeakReference) argument);
                return;
            case 10:
                LocationProvider provider = (LocationProvider) this.target;
                int code = number;
                String s = (String) this.argument;

                // The DispatchTask is handed to the main thread before the error runnable. The
                // Error is built from number, the string location and the string argument.
                MainThreadHandlers.runOnMainThread(new DispatchTask(provider, 0));

                com.syvonia.jfkit.data.Error error = new com.syvonia.jfkit.data.Error(code, "location", s, null);
                DispatchRunnable runnable = new DispatchRunnable(provider, 27, error);
                MainThreadHandlers.runOnMainThread(runnable);
                return;
            // Kinds 0, 2 to 9 and 11 to 14 and the default were Media3, AndroidX Activity, React
            // Native, Compose and CameraX code that the shrinker had merged into this class; those
            // libraries run it themselves.
        }
    }

    public CallbackRunnable(Object target, int number, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.number = number;
        this.argument = argument;
    }
}
