/*
 * Turns Bluetooth headset broadcasts into calls on the monitor, and ignores them while the
 * monitor's state is UNINITIALIZED. When a headset connects, the SCO attempt count is reset. When
 * it disconnects, SCO audio is stopped. Either way the audio device state is then refreshed. An
 * SCO audio link that comes up while the monitor is SCO_CONNECTING moves it to SCO_CONNECTED.
 */
package com.dorvano.client.dependencies.webrtc.audio;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the Bluetooth headset connection and SCO audio broadcasts for the monitor, which
 * registers it in start() and removes it in stop().
 */
public final class HeadsetStateReceiver extends BroadcastReceiver {
    private final AudioBluetoothMonitor monitor;

    public HeadsetStateReceiver(AudioBluetoothMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioBluetoothMonitor.getBluetoothStateOf(monitor) == BluetoothState.UNINITIALIZED) {
            return;
        }
        String action = intent.getAction();
        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // A broadcast without the extra counts as STATE_DISCONNECTED, so it stops SCO audio.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            if (state == BluetoothProfile.STATE_CONNECTED) {
                monitor.scoAttempts = 0;
                monitor.updateAudioDeviceState();
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                monitor.stopScoAudio();
                monitor.updateAudioDeviceState();
            }
        } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
            // A missing extra reads as STATE_AUDIO_DISCONNECTED.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
            if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                // The timer is cancelled on every audio connection, but the state moves only when
                // an SCO start was awaited.
                monitor.cancelTimer();
                if (AudioBluetoothMonitor.getBluetoothStateOf(monitor) == BluetoothState.SCO_CONNECTING) {
                    AudioBluetoothMonitor.setBluetoothState(monitor, BluetoothState.SCO_CONNECTED);
                    monitor.scoAttempts = 0;
                    monitor.updateAudioDeviceState();
                }
            } else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED && !isInitialStickyBroadcast()) {
                // Only a live audio loss gets here, because the sticky broadcast replayed at
                // registration is skipped.
                monitor.updateAudioDeviceState();
            }
        }
    }
}
