package app.dispatch2;

import android.location.Location;

import app.callback2.CallbackRunnable;

import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.Observers;

import app.device.MainThreadHandlers;
import app.dispatch3.LocationProvider;

/**
 * One instance serves many single-method interfaces, and the type field picks the branch inside
 * each method. A type value matters only to the methods that test for it. Any other value,
 * including 0, takes each method's default branch.
 */
public final class SwitchAdapter implements Blocks.BlockWithObject, Observers.NotificationBlock, BaseObserver.ExecutionBlock
{
    // Selects which of the bundled behaviours this instance performs.
    public final int type;
    
    public SwitchAdapter(final int type) {
        this.type = type;
    }
    
    @Override
    public void a_4(final Object o) {
        // Types 18 to 23 and 17 have their own branches here. Everything else, including 24, tells
        // an observer it finished.
        switch (this.type) {
            default: {
                ((Operation.Observer)o).onFinished();
                return;
            }
            // Calling getClass() only makes a null argument throw; a non-null observer is left as
            // it is.
            case 21: {
                ((Operation.Observer)o).getClass();
                return;
            }
            case 22: {
                ((Operation.Observer)o).getClass();
                return;
            }
            // Only a finished operation notifies. Its observers get an adapter of type 24, which
            // takes this method's default branch, so each one receives onFinished.
            case 23: {
                final Operation operation = (Operation)o;
                if (operation.isFinished()) {
                    operation.getObservers().notifyObservers(new SwitchAdapter(operation, 24), true);
                }
                return;
            }
            case 17: {
                // Here getClass() makes a null provider throw now, not later on the main thread.
                final LocationProvider locationProvider = (LocationProvider)o;
                locationProvider.getClass();
                MainThreadHandlers.runOnMainThread(new CallbackRunnable(locationProvider, 5, "Update attempt timed out.", 10));
                return;
            }
            // Types 18, 19 and 20 never return normally from accept. The three-location
            // constructor always produces type 18.
            // The observer calls of types 18 to 20 were lost to the decompiler, which left a throw; no
            // observer registers with LocationProvider in this version.
            case 18: {
                throw new IllegalStateException(String.valueOf(o));
            }
            case 19: {
                throw new IllegalStateException(String.valueOf(o));
            }
            case 20: {
                throw new IllegalStateException(String.valueOf(o));
            }
        }
    }

    // The subtitle, capture-result, component-registrar, token-task and collection-factory callbacks
    // that the shrinker had merged into this class belong to Media3, CameraX and Firebase, which run
    // them themselves.

    public SwitchAdapter(final Operation operation, final int type) {
        this.type = type;
    }
    
    public SwitchAdapter(final LocationProvider locationProvider, final Location location, final Location otherLocation) {
        // This constructor always yields type 18, whose accept branch throws.
        this.type = 18;
    }
    
    public SwitchAdapter(final LocationProvider locationProvider, final boolean flag, final int type) {
        this.type = type;
    }
}
