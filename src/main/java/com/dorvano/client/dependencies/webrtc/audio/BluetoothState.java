/*
 * States of the Bluetooth headset and SCO link tracked by AudioBluetoothMonitor.
 */
package com.dorvano.client.dependencies.webrtc.audio;

public enum BluetoothState {

    UNINITIALIZED,
    ERROR,
    HEADSET_UNAVAILABLE,
    HEADSET_AVAILABLE,
    SCO_DISCONNECTING,
    SCO_CONNECTING,
    SCO_CONNECTED;

}
