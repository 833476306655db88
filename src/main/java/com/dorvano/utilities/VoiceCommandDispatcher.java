/*
 * Lets the app bind spoken phrases to actions on the smart-glass headset. Phrases and actions sit
 * in a map; while listening is on, the whole map is registered with the current headset as one
 * callback, and that registration is replaced whenever the map changes. An observer on the shared
 * IristickMonitor registers the commands again when a headset connects and drops them when it
 * disconnects. Turning listening off removes the observer and the registration.
 */
package com.dorvano.utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iristick.smartglass.core.Headset;
import com.iristick.smartglass.core.VoiceEvent;
import com.iristick.smartglass.support.app.IristickApp;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.ParameterizedLazy;

import java.util.HashMap;
import java.util.Map;

public class VoiceCommandDispatcher {

    /* callback */
    private VoiceEvent.Callback _callback;

    @Nullable
    protected VoiceEvent.Callback getCallback() {
        return _callback;
    }

    protected void setCallback(@Nullable VoiceEvent.Callback value) {
        _callback = value;
    }

    /* commands */
    private final Map<String, Blocks.Block> _commands = new HashMap<>();

    /**
     * Keyed by phrase, so registering an existing phrase replaces its action.
     */
    @NonNull
    protected Map<String, Blocks.Block> getCommands() {
        return _commands;
    }

    /* iristickMonitorObserver */
    private final ParameterizedLazy<IristickMonitorObserver, VoiceCommandDispatcher> _iristickMonitorObserver = ParameterizedLazy.newInstance(IristickMonitorObserver::new);

    @NonNull
    protected IristickMonitorObserver getIristickMonitorObserver() {
        return _iristickMonitorObserver.get(this);
    }

    /* listening */
    private boolean _listening;

    public boolean isListening() {
        return _listening;
    }

    /**
     * Only a real change does anything, and the flag is set before startListening() or
     * stopListening() runs.
     */
    public void setListening(boolean value) {
        if (_listening == value) {
            return;
        }

        _listening = value;

        if (value) {
            startListening();
        }

        else {
            stopListening();
        }
    }

    /**
     * While not listening, the phrase is only stored and is sent to the headset on the next
     * startListening(); while listening, the full set is registered again at once.
     */
    public void registerCommand(@NonNull String command, @NonNull Blocks.Block action) {
        getCommands().put(command, action);

        if (isListening()) {
            registerCommands();
        }
    }

    protected void registerCommands() {
        Headset headset = IristickApp.getHeadset();
        if (headset != null) {
            registerCommands(headset);
        }
    }

    /**
     * Any earlier callback is removed first, so the headset never holds two registrations. With an
     * empty map the method stops right after that removal, leaving no commands registered.
     */
    protected void registerCommands(@NonNull Headset headset) {
        VoiceEvent.Callback callback = getCallback();

        if (callback != null) {
            headset.unregisterVoiceCommands(callback);
        }

        Map<String, Blocks.Block> commands = getCommands();
        if (commands.size() == 0) {
            return;
        }

        // Keys and actions are copied into parallel arrays taken in the same iteration order. For
        // example, with "next" and "back" the keys might become ["back","next"], and an event
        // reporting index 1 then runs the action for "next". Later map edits reach the headset
        // only through another registration.
        String[] strings = commands.keySet().toArray(new String[0]);

        int count = strings.length;

        Blocks.Block[] blocks = new Blocks.Block[count];

        for (int i = 0; i < count; i++) {
            String command = strings[i];
            blocks[i] = commands.get(command);
        }

        callback = event -> {
            Blocks.Block block = blocks[event.getCommandIndex()];
            if (block != null) {
                block.execute();
            }
        };

        setCallback(callback);

        headset.registerVoiceCommands(strings, callback, null);
    }

    /**
     * With no headset attached, registration waits until the observer sees onHeadsetConnected.
     */
    protected void startListening() {
        IristickMonitor.getSharedInstance().addObserver(getIristickMonitorObserver());

        registerCommands();
    }

    protected void stopListening() {
        IristickMonitor.getSharedInstance().removeObserver(getIristickMonitorObserver());

        unregisterCommands();
    }

    /**
     * Removing the last phrase while listening drops the registration entirely instead of
     * re-registering an empty set.
     */
    public void unregisterCommand(@NonNull String command) {
        Map<String, Blocks.Block> commands = getCommands();

        commands.remove(command);

        if (!isListening()) {
            return;
        }

        if (commands.size() == 0) {
            unregisterCommands();
        }

        else {
            registerCommands();
        }
    }

    protected void unregisterCommands() {
        Headset headset = IristickApp.getHeadset();
        if (headset != null) {
            unregisterCommands(headset);
        }
    }

    protected void unregisterCommands(@NonNull Headset headset) {
        VoiceEvent.Callback callback = getCallback();
        if (callback == null) {
            return;
        }

        // The stored callback is cleared before the headset call, so a later registerCommands()
        // does not try to unregister it a second time.
        setCallback(null);

        headset.unregisterVoiceCommands(callback);
    }

    private static class IristickMonitorObserver extends IristickMonitor.BaseObserver<VoiceCommandDispatcher> {

        public IristickMonitorObserver(@NonNull VoiceCommandDispatcher owner) {
            super(owner);
        }

        /**
         * Re-registration goes to the headset that just connected, and only while the dispatcher
         * is listening.
         */
        @Override
        public void onHeadsetConnected(@NonNull IristickMonitor iristickMonitor, @NonNull Headset headset) {
            v(self -> {
                if (self.isListening())
                    self.registerCommands(headset);
            }, null);
        }

        @Override
        public void onHeadsetDisconnected(@NonNull IristickMonitor iristickMonitor, @NonNull Headset headset) {
            v(self -> {
                if (self.isListening())
                    self.unregisterCommands(headset);
            }, null);
        }
    }
}
