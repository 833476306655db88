/*
 * Tracks a Bluetooth headset and its SCO audio link through a BluetoothState machine and asks the
 * AudioRouter to re-evaluate routing when the link or the proxy changes. start moves from
 * UNINITIALIZED to HEADSET_UNAVAILABLE after permission and hardware checks, requests the headset
 * profile proxy, which arrives through BluetoothServiceListener, and registers for headset
 * broadcasts. updateDevice adopts the first connected headset, startSco enters SCO_CONNECTING and
 * arms a 4000 ms timeout, and bluetoothTimeout then reaches SCO_CONNECTED or stops SCO. stop tears
 * everything down back to UNINITIALIZED. The fields are unsynchronized, and the lifecycle and SCO
 * methods assert the main thread.
 */
package com.dorvano.client.dependencies.webrtc.audio;

import app.dispatch.DeferredEvent;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Process;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.device.MainThreadHandlers;
import androidx.core.content.ContextCompat;

import com.dorvano.roots.BaseLoggable;

import java.util.List;
import java.util.Set;

import org.webrtc.ThreadUtils;

public final class AudioBluetoothMonitor extends BaseLoggable {

    private static final String LOG_TAG = "AudioBluetoothMonitor";
    private static final int MAX_SCO_ATTEMPTS = 2;
    private static final int SCO_TIMEOUT_MS = 4000;
    private final AudioManager audioManager;
    private final Context context;
    /**
     * Set by start and cleared by stop; while it is null, stop skips all teardown except
     * unregistering the receiver.
     */
    private BluetoothAdapter adapter;
    /**
     * Profile proxy handed over by BluetoothServiceListener; while it is null, updateDevice and
     * bluetoothTimeout return without acting.
     */
    private BluetoothHeadset headset;
    private BluetoothState bluetoothState;
    private final BluetoothProfile.ServiceListener serviceListener;
    private final AudioRouter router;
    /**
     * Counts startSco calls since the last reset; this class resets it only in start and when a
     * timeout check finds SCO connected, and startSco refuses once it reaches 2.
     */
    int scoAttempts;
    /**
     * Posted 4000 ms after each accepted startSco and removed by cancelTimer, which stopScoAudio
     * and stop call.
     */
    private final Runnable scoTimeoutTask = new DeferredEvent(16, this);
    private final BroadcastReceiver stateReceiver;
    /**
     * First device in the headset's connected list, refreshed by updateDevice and
     * bluetoothTimeout.
     */
    private BluetoothDevice headsetDevice;

    public AudioBluetoothMonitor(final Context context, final AudioRouter router) {
        // Construction only wires the listener and receiver and sets UNINITIALIZED; nothing
        // touches Bluetooth until start.
        ThreadUtils.checkIsOnMainThread();
        this.context = context;
        this.router = router;
        this.audioManager = (AudioManager)context.getSystemService("audio");
        this.bluetoothState = BluetoothState.UNINITIALIZED;
        this.serviceListener = (BluetoothProfile.ServiceListener)new BluetoothServiceListener(this);
        this.stateReceiver = (BroadcastReceiver)new HeadsetStateReceiver(this);
    }

    /**
     * Codes 0 to 3 name profile connection states and 10 to 13 adapter power states, so one helper
     * formats both getConnectionState and getState results; for example 2 gives CONNECTED, 12
     * gives ON and 5 gives INVALID.
     */
    public static String stateToString(final int n) {
        if (n == 0) {
            return "DISCONNECTED";
        }
        if (n == 1) {
            return "CONNECTING";
        }
        if (n == 2) {
            return "CONNECTED";
        }
        if (n == 3) {
            return "DISCONNECTING";
        }
        switch (n) {
            default: {
                return "INVALID";
            }
            case 13: {
                return "TURNING_OFF";
            }
            case 12: {
                return "ON";
            }
            case 11: {
                return "TURNING_ON";
            }
            case 10: {
                return "OFF";
            }
        }
    }

    /**
     * Settles an SCO attempt after the timeout. Only SCO_CONNECTING is acted on; any other state
     * is just logged. If the first connected headset reports audio, the state becomes
     * SCO_CONNECTED and attempts reset to 0; if it does not, or no device is connected,
     * stopScoAudio leaves SCO_DISCONNECTING. Routing is re-evaluated in both outcomes.
     */
    public static void bluetoothTimeout(final AudioBluetoothMonitor audioBluetoothMonitor) {
        ThreadUtils.checkIsOnMainThread();
        if (audioBluetoothMonitor.bluetoothState == BluetoothState.UNINITIALIZED || audioBluetoothMonitor.headset == null) {
            return;
        }
        final LogTagSupplier logTag = audioBluetoothMonitor.getLogTag();
        AppLog.debugTagged(logTag, "bluetoothTimeout: BT state=" + audioBluetoothMonitor.bluetoothState + ", attempts: " + audioBluetoothMonitor.scoAttempts + ", SCO is on: " + audioBluetoothMonitor.audioManager.isBluetoothScoOn());
        if (audioBluetoothMonitor.bluetoothState != BluetoothState.SCO_CONNECTING) {
            return;
        }
        final List<BluetoothDevice> connectedDevices = audioBluetoothMonitor.headset.getConnectedDevices();
        if (!connectedDevices.isEmpty()) {
            final BluetoothDevice headsetDevice = connectedDevices.get(0);
            audioBluetoothMonitor.headsetDevice = headsetDevice;
            if (audioBluetoothMonitor.headset.isAudioConnected(headsetDevice)) {
                AppLog.debugTagged(logTag, "SCO connected with " + audioBluetoothMonitor.headsetDevice.getName());
                audioBluetoothMonitor.bluetoothState = BluetoothState.SCO_CONNECTED;
                audioBluetoothMonitor.scoAttempts = 0;
            }
            else {
                AppLog.debugTagged(logTag, "SCO is not connected with " + audioBluetoothMonitor.headsetDevice.getName());
                AppLog.warnTagged(logTag, "BT failed to connect after timeout");
                audioBluetoothMonitor.stopScoAudio();
            }
        }
        else {
            AppLog.warnTagged(logTag, "BT failed to connect after timeout");
            audioBluetoothMonitor.stopScoAudio();
        }
        audioBluetoothMonitor.updateAudioDeviceState();
        AppLog.debugTagged(logTag, "bluetoothTimeout done: BT state=" + audioBluetoothMonitor.bluetoothState);
    }

    /**
     * Unlike getBluetoothState, this accessor skips the main-thread check;
     * BluetoothServiceListener reads the state through it.
     */
    public static BluetoothState getBluetoothStateOf(final AudioBluetoothMonitor audioBluetoothMonitor) {
        return audioBluetoothMonitor.bluetoothState;
    }

    /**
     * Re-reads the connected headsets and sets HEADSET_AVAILABLE or HEADSET_UNAVAILABLE,
     * overwriting any SCO state. It is the only method in this class that assigns
     * HEADSET_AVAILABLE, the state startSco requires. It does nothing before start or before the
     * proxy arrives.
     */
    public final void updateDevice() {
        if (this.bluetoothState != BluetoothState.UNINITIALIZED) {
            if (this.headset == null) {
                return;
            }
            final LogTagSupplier logTag = this.getLogTag();
            AppLog.debugTagged(logTag, "updateDevice");
            final List<BluetoothDevice> connectedDevices = this.headset.getConnectedDevices();
            if (connectedDevices.isEmpty()) {
                this.headsetDevice = null;
                this.bluetoothState = BluetoothState.HEADSET_UNAVAILABLE;
                AppLog.debugTagged(logTag, "No connected bluetooth headset");
            }
            else {
                // With several connected headsets, only the first in the list is used.
                this.headsetDevice = connectedDevices.get(0);
                this.bluetoothState = BluetoothState.HEADSET_AVAILABLE;
                AppLog.debugTagged(logTag, "Connected bluetooth headset: name=" + this.headsetDevice.getName() + ", state=" + stateToString(this.headset.getConnectionState(this.headsetDevice)) + ", SCO audio=" + this.headset.isAudioConnected(this.headsetDevice));
            }
            AppLog.debugTagged(logTag, "updateDevice done: BT state=" + this.bluetoothState);
        }
    }

    public static void clearDevice(final AudioBluetoothMonitor audioBluetoothMonitor) {
        audioBluetoothMonitor.headsetDevice = null;
    }

    public static void setHeadset(final AudioBluetoothMonitor audioBluetoothMonitor, final BluetoothHeadset headset) {
        audioBluetoothMonitor.headset = headset;
    }

    public static void setBluetoothState(final AudioBluetoothMonitor audioBluetoothMonitor, final BluetoothState bluetoothState) {
        audioBluetoothMonitor.bluetoothState = bluetoothState;
    }

    public final BluetoothState getBluetoothState() {
        ThreadUtils.checkIsOnMainThread();
        return this.bluetoothState;
    }

    @Override
    public final String getLogTagPrefix() {
        return "AudioBluetoothMonitor";
    }

    public final void start() {
        final LogTagSupplier logTag = this.getLogTag();
        ThreadUtils.checkIsOnMainThread();
        AppLog.debugTagged(logTag, "start");
        String s;
        // From API 31 connecting to Bluetooth devices needs the runtime permission
        // BLUETOOTH_CONNECT instead of BLUETOOTH, hence the split after SDK 30.
        if (Build.VERSION.SDK_INT <= 30) {
            s = "android.permission.BLUETOOTH";
        }
        else {
            s = "android.permission.BLUETOOTH_CONNECT";
        }
        if (this.context.checkPermission(s, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            AppLog.warnTagged(logTag, "Failed to start: missing Bluetooth permission. [permission = '" + s + "']");
            return;
        }
        // start runs only from UNINITIALIZED, so a second call without stop is rejected. Every
        // early return before the final assignment leaves the monitor UNINITIALIZED, so a later
        // start can try again.
        if (this.bluetoothState != BluetoothState.UNINITIALIZED) {
            AppLog.warnTagged(logTag, "Failed to start: invalid Bluetooth state. [state = '" + this.bluetoothState + "']");
            return;
        }
        // Clears leftovers so the device and the attempt counter start fresh.
        this.headset = null;
        this.headsetDevice = null;
        this.scoAttempts = 0;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        if (this.adapter == null) {
            AppLog.warnTagged(logTag, "Failed to start: device does not support Bluetooth.");
            return;
        }
        // Checked before the profile proxy is requested, so nothing needs closing when this check
        // fails.
        if (!this.audioManager.isBluetoothScoAvailableOffCall()) {
            AppLog.errorTagged(logTag, "Failed to start: Bluetooth SCO audio is not available off call.");
            return;
        }
        final BluetoothAdapter adapter = this.adapter;
        final LogTagSupplier logTag2 = this.getLogTag();
        AppLog.debugTagged(logTag2, "BluetoothAdapter: enabled=" + adapter.isEnabled() + ", state=" + stateToString(adapter.getState()) + ", name=" + adapter.getName() + ", address=" + adapter.getAddress());
        final Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        if (!bondedDevices.isEmpty()) {
            AppLog.debugTagged(logTag2, "paired devices:");
            for (final BluetoothDevice bluetoothDevice : bondedDevices) {
                AppLog.debugTagged(logTag2, " name=" + bluetoothDevice.getName() + ", address=" + bluetoothDevice.getAddress());
            }
        }
        // Profile 1 is the one both listener callbacks accept; the proxy itself reaches the
        // monitor later through BluetoothServiceListener.
        if (!this.adapter.getProfileProxy(this.context, this.serviceListener, 1)) {
            AppLog.errorTagged(logTag, "Failed to start: Bluetooth headset profile not retrieved.");
            return;
        }
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
        final BroadcastReceiver stateReceiver = this.stateReceiver;
        // A failed registration is only logged: start still completes, and the matching unregister
        // in stop is guarded the same way.
        try {
            ContextCompat.registerReceiver(this.context, stateReceiver, intentFilter, 2);
        }
        catch (IllegalArgumentException obj) {
            AppLog.errorTagged(this, "Failed to register receiver.");
        }
        AppLog.debugTagged(logTag, "HEADSET profile state: " + stateToString(this.adapter.getProfileConnectionState(1)));
        AppLog.debugTagged(logTag, "Bluetooth proxy for headset profile has started");
        this.bluetoothState = BluetoothState.HEADSET_UNAVAILABLE;
        AppLog.debugTagged(logTag, "start done: BT state=" + this.bluetoothState);
    }

    /**
     * Begins one SCO attempt: it refuses after two attempts or unless a headset is available;
     * otherwise it enters SCO_CONNECTING, asks AudioManager to start SCO and arms the timeout.
     * Example: starting from 0, two attempts that fail at the timeout bring the count to 2, and a
     * third call returns false. Between attempts the state must be HEADSET_AVAILABLE again, since
     * a failed timeout leaves SCO_DISCONNECTING.
     */
    public final boolean startSco() {
        final LogTagSupplier logTag = this.getLogTag();
        ThreadUtils.checkIsOnMainThread();
        AppLog.debugTagged(logTag, "startSco: BT state=" + this.bluetoothState + ", attempts: " + this.scoAttempts + ", SCO is on: " + this.audioManager.isBluetoothScoOn());
        if (this.scoAttempts >= 2) {
            AppLog.errorTagged(logTag, "BT SCO connection fails - no more attempts");
            return false;
        }
        if (this.bluetoothState != BluetoothState.HEADSET_AVAILABLE) {
            AppLog.errorTagged(logTag, "BT SCO connection fails - no headset available");
            return false;
        }
        AppLog.debugTagged(logTag, "Starting Bluetooth SCO and waits for ACTION_AUDIO_STATE_CHANGED...");
        this.bluetoothState = BluetoothState.SCO_CONNECTING;
        this.audioManager.startBluetoothSco();
        // The count rises whether or not SCO later connects; only a connected result in
        // bluetoothTimeout resets it.
        ++this.scoAttempts;
        ThreadUtils.checkIsOnMainThread();
        AppLog.debugTagged(this, "startTimer");
        MainThreadHandlers.postDelayed(this.scoTimeoutTask, 4000L);
        AppLog.debugTagged(logTag, "startScoAudio done: BT state=" + this.bluetoothState);
        return true;
    }

    /**
     * Undoes start: stops SCO while its state still shows an SCO phase, cancels the timer, closes
     * the profile proxy and returns to UNINITIALIZED so start may run again.
     */
    public final void stop() {
        final LogTagSupplier logTag = this.getLogTag();
        ThreadUtils.checkIsOnMainThread();
        final BroadcastReceiver stateReceiver = this.stateReceiver;
        // Unregistering throws IllegalArgumentException if the receiver was never registered, as
        // when start returned early; the exception is caught and logged.
        try {
            this.context.unregisterReceiver(stateReceiver);
        }
        catch (IllegalArgumentException obj) {
            AppLog.errorTagged(this, "Failed to unregister receiver.");
        }
        AppLog.debugTagged(logTag, "stop: BT state=" + this.bluetoothState);
        if (this.adapter != null) {
            // Must run before the state reset, since stopScoAudio acts only in SCO_CONNECTING or
            // SCO_CONNECTED.
            this.stopScoAudio();
            if (this.bluetoothState != BluetoothState.UNINITIALIZED) {
                this.cancelTimer();
                if (this.headset != null) {
                    this.adapter.closeProfileProxy(1, this.headset);
                    this.headset = null;
                }
                this.adapter = null;
                this.headsetDevice = null;
                this.bluetoothState = BluetoothState.UNINITIALIZED;
            }
        }
        AppLog.debugTagged(logTag, "stop done: BT state=" + this.bluetoothState);
    }

    /**
     * Acts only during an attempt or an established link: it cancels the pending timeout task,
     * stops SCO and leaves SCO_DISCONNECTING, from which startSco refuses until the state is
     * HEADSET_AVAILABLE again.
     */
    public final void stopScoAudio() {
        final LogTagSupplier logTag = this.getLogTag();
        ThreadUtils.checkIsOnMainThread();
        AppLog.debugTagged(logTag, "stopScoAudio: BT state=" + this.bluetoothState + ", SCO is on: " + this.audioManager.isBluetoothScoOn());
        if (this.bluetoothState != BluetoothState.SCO_CONNECTING && this.bluetoothState != BluetoothState.SCO_CONNECTED) {
            return;
        }
        this.cancelTimer();
        this.audioManager.stopBluetoothSco();
        this.bluetoothState = BluetoothState.SCO_DISCONNECTING;
        AppLog.debugTagged(logTag, "stopScoAudio done: BT state=" + this.bluetoothState);
    }

    /**
     * Only forwards to the AudioRouter this monitor was built with.
     */
    public final void updateAudioDeviceState() {
        ThreadUtils.checkIsOnMainThread();
        AppLog.debugTagged(this, "updateAudioDeviceState");
        this.router.updateAudioDeviceState();
    }
    
    /**
     * Removes the SCO timeout task that startSco posted.
     */
    public final void cancelTimer() {
        ThreadUtils.checkIsOnMainThread();
        AppLog.debugTagged(this, "cancelTimer");
        MainThreadHandlers.removeCallbacks(this.scoTimeoutTask);
    }
}
