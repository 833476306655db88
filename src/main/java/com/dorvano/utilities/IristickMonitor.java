/*
 * Keeps track of the smart-glass service for the app: it exposes the serial numbers of the
 * attached headset and pocket unit and passes each connection event on to registered observers.
 * start() registers a ServiceObserver as connection listener and reads devices that are already
 * present; stop() unregisters it and clears the serials. ServiceObserver callbacks log the event,
 * update the matching serial, then fan out to observers through notifyObservers. The serials and
 * the started flag are read and written under the monitor's lock.
 */
package com.dorvano.utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.logs.Logger;
import com.iristick.smartglass.core.Headset;
import com.iristick.smartglass.core.IristickBinding;
import com.iristick.smartglass.core.IristickConnection2;
import com.iristick.smartglass.core.PocketUnit;
import com.iristick.smartglass.support.app.IristickApp;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Lazy;
import com.syvonia.jfkit.utilities.ObserversController;
import com.syvonia.jfkit.utilities.ParameterizedLazy;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class IristickMonitor {

    /**
     * Process-wide instance built by the lazy holder; VoiceCommandDispatcher reaches the monitor
     * through getSharedInstance, so it shares this observer list and these serial numbers.
     */
    private static final Lazy<IristickMonitor> SHARED_INSTANCE = Lazy.newSynchronizedInstance(IristickMonitor::new);

    public static IristickMonitor getSharedInstance() {
        return SHARED_INSTANCE.get();
    }

    /* headsetSerialNumber */
    private String _headsetSerialNumber;

    /**
     * Null until start() finds a headset or a connect event arrives; reset to null on headset
     * disconnect and on stop().
     */
    @Nullable
    public synchronized String getHeadsetSerialNumber() {
        return _headsetSerialNumber;
    }

    private synchronized void setHeadsetSerialNumber(@Nullable String value) {
        _headsetSerialNumber = value;
    }

    /* pocketUnitSerialNumber */
    private String _pocketUnitSerialNumber;

    /**
     * Same life cycle as the headset serial, driven by pocket-unit events.
     */
    @Nullable
    public synchronized String getPocketUnitSerialNumber() {
        return _pocketUnitSerialNumber;
    }

    private synchronized void setPocketUnitSerialNumber(@Nullable String value) {
        _pocketUnitSerialNumber = value;
    }

    /* serviceObserver */
    private final ParameterizedLazy<ServiceObserver, IristickMonitor> _serviceObserver = ParameterizedLazy.newInstance(ServiceObserver::new);

    /**
     * The observer receives this monitor but holds it only through a weak reference, so the strong
     * link runs one way, from monitor to observer.
     */
    private ServiceObserver getServiceObserver() {
        return _serviceObserver.get(this);
    }

    /* started */
    private boolean _started;

    /**
     * Guards start() and stop(), so repeated calls to either are no-ops.
     */
    public synchronized boolean isStarted() {
        return _started;
    }

    private synchronized void setStarted(boolean value) {
        _started = value;
    }

    // region Observers

    /* observers */
    private final ObserversController<Observer> observers = new ObserversController<>();

    public void addObserver(Observer observer) {
        observers.addObserver(observer);
    }

    protected interface NotificationBlock {

        void notify(IristickMonitor object, Observer observer);
    }

    /**
     * The lambda holds only a weak reference to this monitor; if it has been collected by the time
     * the controller runs the lambda for an observer, that observer is skipped rather than handed
     * a null monitor.
     */
    protected void notifyObservers(@NonNull NotificationBlock block) {
        WeakReference<IristickMonitor> weakSelf = new WeakReference<>(this);

        observers.notifyObservers(observer -> {
            IristickMonitor strongSelf = weakSelf.get();
            if (strongSelf != null) {
                block.notify(strongSelf, observer);
            }
        });
    }

    public void removeObserver(@NonNull Observer observer) {
        observers.removeObserver(observer);
    }

    public interface Observer {

        void onGlobalStateChanged(@NonNull IristickMonitor iristickMonitor, int globalState);

        void onHeadsetConnected(@NonNull IristickMonitor iristickMonitor, @NonNull Headset headset);

        void onHeadsetDisconnected(@NonNull IristickMonitor iristickMonitor, @NonNull Headset headset);

        void onPocketUnitConnected(@NonNull IristickMonitor iristickMonitor, @NonNull PocketUnit pocketUnit);

        void onPocketUnitDisconnected(@NonNull IristickMonitor iristickMonitor, @NonNull PocketUnit pocketUnit);

        void onServiceError(@NonNull IristickMonitor iristickMonitor, int errorState);

        void onServiceInitialized(@NonNull IristickMonitor iristickMonitor, @NonNull IristickBinding iristickBinding);
    }

    /**
     * Supplies empty bodies for every Observer method, so a subclass overrides only the events it
     * needs; the owner goes to the jfkit base class.
     */
    public static abstract class BaseObserver<T> extends com.syvonia.jfkit.utilities.BaseObserver<T> implements Observer {

        public BaseObserver(T owner) {
            super(owner);
        }

        public void onGlobalStateChanged(@NonNull IristickMonitor iristickMonitor, int globalState) {
            // implemented in descendant
        }

        public void onHeadsetConnected(@NonNull IristickMonitor iristickMonitor, @NonNull Headset headset) {
            // implemented in descendant
        }

        public void onHeadsetDisconnected(@NonNull IristickMonitor iristickMonitor, @NonNull Headset headset) {
            // implemented in descendant
        }

        public void onPocketUnitConnected(@NonNull IristickMonitor iristickMonitor, @NonNull PocketUnit pocketUnit) {
            // implemented in descendant
        }

        public void onPocketUnitDisconnected(@NonNull IristickMonitor iristickMonitor, @NonNull PocketUnit pocketUnit) {
            // implemented in descendant
        }

        public void onServiceError(@NonNull IristickMonitor iristickMonitor, int errorState) {
            // implemented in descendant
        }

        public void onServiceInitialized(@NonNull IristickMonitor iristickMonitor, @NonNull IristickBinding iristickBinding) {
            // implemented in descendant
        }
    }

    // endregion

    /**
     * Returns whether the monitor is *not* started.
     */
    public boolean isStopped() {
        return !isStarted();
    }

    /**
     * The flag is set before any listener work, so a second call returns at the guard. The whole
     * method holds the monitor's lock, so it cannot overlap with stop().
     */
    public synchronized void start() {
        if (isStarted()) {
            return;
        }

        setStarted(true);

        Logger.logInfo(this, "Started.");

        // Registering first, then reading the current devices, covers both cases: a device
        // attached before this call is caught by the reads below, and one attached later reports
        // through the listener.
        IristickApp.registerConnectionListener(getServiceObserver(), null);

        // Records the serial of a headset already attached, so getHeadsetSerialNumber() works
        // without waiting for a connect event.
        Utilities.ifLet(IristickApp.getHeadset(), headset ->
                setHeadsetSerialNumber(headset.getSerialNumber())
        );

        Utilities.ifLet(IristickApp.getPocketUnit(), pocketUnit ->
                setPocketUnitSerialNumber(pocketUnit.getSerialNumber())
        );
    }

    /**
     * Mirrors start() in reverse: the listener is removed before the serials are cleared, so no
     * callback can set a serial again after the reset.
     */
    public synchronized void stop() {
        if (isStopped()) {
            return;
        }

        IristickApp.unregisterConnectionListener(getServiceObserver());

        // Plain field writes are enough here because stop() already holds the lock the setters
        // use.
        _headsetSerialNumber = null;
        _pocketUnitSerialNumber = null;

        setStarted(false);

        Logger.logInfo(this, "Stopped.");
    }

    /**
     * Bridges the SDK's connection callbacks to the monitor. Each override runs its work through
     * execute(), which drops the event once the monitor is gone. Logging goes out before the state
     * change and the observer notification.
     */
    private static class ServiceObserver extends IristickConnection2 {

        private final WeakReference<IristickMonitor> _owner;

        @Nullable
        public IristickMonitor getOwner() {
            return Utilities.unwrapObject(_owner);
        }

        public ServiceObserver(@NonNull IristickMonitor owner) {
            _owner = Utilities.weakWrapObject(owner);
        }

        @Override
        public void onGlobalStateChanged(int globalState) {
            execute(self -> {
                Logger.logInfo(self, String.format(Locale.US, "Global state changed. [state = '%s']", stringFromGlobalState(globalState)));

                self.notifyObservers((object, observer) ->
                        observer.onGlobalStateChanged(object, globalState));
            });
        }

        @Override
        public void onHeadsetConnected(@NonNull Headset headset) {
            execute(self -> {
                String serialNumber = headset.getSerialNumber();

                Logger.logInfo(self, String.format(Locale.US, "Headset connected. [serial = '%s']", serialNumber));

                // The serial is stored before observers are notified, so an observer that calls
                // getHeadsetSerialNumber() inside onHeadsetConnected sees the new value.
                self.setHeadsetSerialNumber(serialNumber);

                self.notifyObservers((object, observer) ->
                        observer.onHeadsetConnected(object, headset));
            });
        }

        @Override
        public void onHeadsetDisconnected(@NonNull Headset headset) {
            execute(self -> {
                Logger.logInfo(self, String.format(Locale.US, "Headset disconnected. [serial = '%s']", headset.getSerialNumber()));

                // Cleared before notifying, so observers already see no headset serial when
                // onHeadsetDisconnected runs.
                self.setHeadsetSerialNumber(null);

                self.notifyObservers((object, observer) ->
                        observer.onHeadsetDisconnected(object, headset));
            });
        }

        @Override
        public void onIristickServiceError(int serviceError) {
            execute(self -> {
                Logger.logError(self, String.format(Locale.US, "Service error. [error = '%s']", stringFromServiceError(serviceError)));

                self.notifyObservers((object, observer) ->
                        observer.onServiceError(object, serviceError));
            });
        }

        @Override
        public void onIristickServiceInitialized(@NonNull IristickBinding iristickBinding) {
            execute(self -> {
                Logger.logInfo(self, "Service initialized.");

                self.notifyObservers((object, observer) ->
                        observer.onServiceInitialized(object, iristickBinding));
            });
        }

        @Override
        public void onPocketUnitConnected(@NonNull PocketUnit pocketUnit) {
            execute(self -> {
                String serialNumber = pocketUnit.getSerialNumber();

                Logger.logInfo(self, String.format(Locale.US, "Pocket unit connected. [serial = '%s']", serialNumber));

                // Same ordering as the headset case: the serial is stored first, then observers
                // run.
                self.setPocketUnitSerialNumber(serialNumber);

                self.notifyObservers((object, observer) ->
                        observer.onPocketUnitConnected(object, pocketUnit));
            });
        }

        @Override
        public void onPocketUnitDisconnected(@NonNull PocketUnit pocketUnit) {
            execute(self -> {
                Logger.logInfo(self, String.format(Locale.US, "Pocket unit disconnected. [serial = '%s']", pocketUnit.getSerialNumber()));

                self.setPocketUnitSerialNumber(null);

                self.notifyObservers((object, observer) ->
                        observer.onPocketUnitDisconnected(object, pocketUnit));
            });
        }

        /**
         * Resolves the weak owner once and passes that strong reference to the block, so the whole
         * block works on one monitor; if the owner was collected, the event is dropped.
         */
        protected void execute(@NonNull Blocks.BlockWithObject<IristickMonitor> block) {
            IristickMonitor self = getOwner();
            if (self == null) {
                return;
            }

            block.execute(self);
        }

        /**
         * Only produces log text. Values outside the listed cases, such as 7 or -1, come back as
         * "?"; the raw int is still what observers receive.
         */
        private static String stringFromGlobalState(int globalState) {
            switch (globalState) {
                case 0: return "Disconnected";
                case 1: return "Connecting";
                case 2: return "PocketConnected";
                case 3: return "HeadsetConnected";
                case 4: return "FirmwareSyncInProgress";
                case 5: return "FirmwareSyncFailed";
                case 6: return "UnsupportedDevice";
                default: return "?";
            }
        }

        /**
         * Also log text only; an unlisted code such as 5 prints as "?", while observers get the
         * raw value.
         */
        private static String stringFromServiceError(int serviceError) {
            switch (serviceError) {
                case 0: return "Unknown";
                case 1: return "NotInstalledUnattached";
                case 6: return "NotInstalledAttached";
                case 2: return "NotAllowed";
                case 3: return "FutureSDK";
                case 4: return "DeprecatedSDK";
                default: return "?";
            }
        }
    }
}
