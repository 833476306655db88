/*
 * Receives the headset profile proxy for AudioBluetoothMonitor and keeps its headset, device and
 * state fields in step with the proxy's availability. Both callbacks ignore profiles other than 1
 * and any call made while the monitor is UNINITIALIZED, which includes callbacks that arrive after
 * stop. Connecting only stores the proxy and refreshes routing; the state is left as it was until
 * updateDevice runs.
 */
package com.dorvano.client.dependencies.webrtc.audio;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

public final class BluetoothServiceListener implements BluetoothProfile.ServiceListener {

    final AudioBluetoothMonitor monitor;

    public BluetoothServiceListener(final AudioBluetoothMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onServiceConnected(final int n, final BluetoothProfile bluetoothProfile) {
        if (n != 1 || AudioBluetoothMonitor.getBluetoothStateOf(this.monitor) == BluetoothState.UNINITIALIZED) {
            return;
        }
        final AudioBluetoothMonitor monitor = this.monitor;
        LogTagSupplier logTag = monitor.getLogTag();
        AppLog.debugTagged(logTag, "BluetoothServiceListener.onServiceConnected: BT state=" + AudioBluetoothMonitor.getBluetoothStateOf(monitor));
        AudioBluetoothMonitor.setHeadset(monitor, (BluetoothHeadset)bluetoothProfile);
        monitor.updateAudioDeviceState();
        AppLog.debugTagged(logTag, "onServiceConnected done: BT state=" + AudioBluetoothMonitor.getBluetoothStateOf(monitor));
    }

    @Override
    public final void onServiceDisconnected(final int n) {
        if (n != 1 || AudioBluetoothMonitor.getBluetoothStateOf(this.monitor) == BluetoothState.UNINITIALIZED) {
            return;
        }
        final AudioBluetoothMonitor monitor = this.monitor;
        LogTagSupplier logTag = monitor.getLogTag();
        AppLog.debugTagged(logTag, "BluetoothServiceListener.onServiceDisconnected: BT state=" + AudioBluetoothMonitor.getBluetoothStateOf(monitor));
        // SCO is stopped first, while the state still shows SCO_CONNECTING or SCO_CONNECTED; after
        // the reset below, stopScoAudio would do nothing and the timeout would stay armed.
        monitor.stopScoAudio();
        AudioBluetoothMonitor.setHeadset(monitor, null);
        AudioBluetoothMonitor.clearDevice(monitor);
        AudioBluetoothMonitor.setBluetoothState(monitor, BluetoothState.HEADSET_UNAVAILABLE);
        monitor.updateAudioDeviceState();
        AppLog.debugTagged(logTag, "onServiceDisconnected done: BT state=" + AudioBluetoothMonitor.getBluetoothStateOf(monitor));
    }
}
