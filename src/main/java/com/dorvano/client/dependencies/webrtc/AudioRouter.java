/*
 * Routes call audio between a wired headset, a Bluetooth headset over SCO and the speakerphone,
 * and handles the hardware volume keys. register puts the system into in-call mode, requests
 * voice-call focus, asks for the Bluetooth headset profile proxy and listens for headset
 * broadcasts. The proxy listener and the receiver set two flags that updateAudioDevices turns into
 * routing. The flags live on one shared instance, while the managers are static and refreshed on
 * every register. onKeyDown expects register to have run first.
 */
package com.dorvano.client.dependencies.webrtc;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;

import com.dorvano.client.application.Smartglasses;

import java.lang.ref.WeakReference;

public class AudioRouter {

    private static final String TAG =
            AudioRouter.class.getCanonicalName();

    private static AudioRouter instance = null;

    /**
     * Weak, so the router does not keep the registering context alive; if the reference has been
     * cleared, get returns null and unregister skips its teardown.
     */
    private WeakReference<Context> context;

    @SuppressLint("StaticFieldLeak")
    private static AudioManager audioManager;
    private static BluetoothManager btManager;
    private static final AudioManager.OnAudioFocusChangeListener focusListener = (focusChange) ->
            Log.d(TAG, "focus changed "+focusChange);

    /**
     * Kept so unregister can close the proxy; null before the service connects and after it
     * disconnects.
     */
    private BluetoothHeadset btHeadset;

    private boolean wiredHeadsetConnected = false;
    private boolean bluetoothHeadsetConnected = false;


    /**
     * Only the wired plug event changes a flag here; the two Bluetooth actions just re-apply the
     * current flags, since bluetoothHeadsetConnected is set only by the profile listener.
     */
    private BroadcastReceiver audioRouteHandler = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                Log.d(TAG, "bluetooth ACTION_CONNECTION_STATE_CHANGED" );
            }

            if (intent.getAction().equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
                Log.d(TAG, "bluetooth ACTION_AUDIO_STATE_CHANGED" );
            }

            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                Log.d(TAG, "bluetooth ACTION_HEADSET_PLUG" );
                // The extra is 0 for unplugged and 1 for plugged; a missing extra gives -1 and
                // leaves the flag unchanged.
                int state = intent.getIntExtra("state", -1);
                if (state == 0) {
                    wiredHeadsetConnected = false;
                } else if (state == 1) {
                    // On THIRDEYE_SDM710 a plug event never sets the flag, so routing there is
                    // Bluetooth or speakerphone only.
                    if (Smartglasses.get() != Smartglasses.THIRDEYE_SDM710) {
                        wiredHeadsetConnected = true;
                    }
                }
            }

            updateAudioDevices();
        }
    };

    private AudioRouter(Context context) {
        this.context = new WeakReference<>(context);
    }

    public static void register(Context context) {
        btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // A repeated register keeps the existing flags and proxy and only swaps the context.
        if (instance == null) {
            instance = new AudioRouter(context);
        } else {
            instance.context = new WeakReference<>(context);
        }

        // The proxy arrives later through bluetoothListener, so the updateAudioDevices call below
        // still sees the previous Bluetooth flag.
        btManager.getAdapter().getProfileProxy(context, instance.bluetoothListener,
                BluetoothProfile.HEADSET);

        IntentFilter btFilter = new IntentFilter();
        btFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        btFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        btFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        context.registerReceiver(instance.audioRouteHandler, btFilter);

        audioManager.setMode(AudioManager.MODE_IN_CALL);
        Log.d(TAG, "entering MODE_IN_CALL");
        int focusRequestResult = audioManager.requestAudioFocus(
                focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN
        );
        Log.d(TAG, "STREAM_VOICE_CALL focus request result: "+focusRequestResult);

        instance.updateAudioDevices();
        instance.initAudioVolume();
    }

    public static void unregister(Context context) {
        // Only the context given to the latest register may tear down; a different, cleared or
        // already unregistered context returns without touching audio state.
        if (instance == null || instance.context == null || instance.context.get() != context) {
            return;
        }

        audioManager.abandonAudioFocus(focusListener);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        Log.d(TAG, "entering MODE_NORMAL");

        if (instance.btHeadset != null) {
            BluetoothAdapter btAdapter = btManager.getAdapter();
            btAdapter.closeProfileProxy(BluetoothProfile.HEADSET, instance.btHeadset);
        }

        context.unregisterReceiver(instance.audioRouteHandler);
        instance.context = null;
    }

    private BluetoothProfile.ServiceListener bluetoothListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            BluetoothHeadset btHeadsetProxy = (BluetoothHeadset)proxy;
            // Counts as connected only for the HEADSET profile with at least one connected device,
            // checked once when the service connects.
            boolean connected = profile == BluetoothProfile.HEADSET && btHeadsetProxy != null
                    && !btHeadsetProxy.getConnectedDevices().isEmpty();

            Log.d(TAG, "BT headset " + (connected ? "connected" : "not yet connected/not headset"));

            btHeadset = btHeadsetProxy;
            bluetoothHeadsetConnected = connected;

            updateAudioDevices();
        }

        @Override
        public void onServiceDisconnected(int profile) {
            Log.d(TAG, "BT headset disconnected");

            btHeadset = null;
            bluetoothHeadsetConnected = false;
            updateAudioDevices();
        }
    };

    private void updateAudioDevices() {
        Log.d(TAG, "wiredHS:"+wiredHeadsetConnected+" bluetoothHS:"+bluetoothHeadsetConnected);

        // Wired wins over Bluetooth, and the speaker is used only with neither: wired gives SCO
        // and speaker off, Bluetooth alone gives SCO on, none gives speakerphone on.
        audioManager.setBluetoothScoOn(!wiredHeadsetConnected && bluetoothHeadsetConnected);
        audioManager.setSpeakerphoneOn(!wiredHeadsetConnected && !bluetoothHeadsetConnected);
    }

    /**
     * Consumes only volume keys, adjusting the voice-call stream, or the default stream when audio
     * goes to a Bluetooth headset alone, with the system volume UI; other keys return false for
     * the caller to handle.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }

        final int direction = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ?
                AudioManager.ADJUST_LOWER : AudioManager.ADJUST_RAISE;

        int suggestedStreamType = AudioManager.STREAM_VOICE_CALL;
        if (!instance.wiredHeadsetConnected && instance.bluetoothHeadsetConnected) {
            suggestedStreamType = AudioManager.USE_DEFAULT_STREAM_TYPE;
        }

        audioManager.adjustSuggestedStreamVolume(direction, suggestedStreamType, AudioManager.FLAG_SHOW_UI);

        return true;
    }

    private void initAudioVolume() {
        // Only GOOGLE_ENT_ED2 gets a starting volume at register; other devices keep their level.
        if (Smartglasses.get() == Smartglasses.GOOGLE_ENT_ED2) {
            int suggestedStreamType = AudioManager.STREAM_VOICE_CALL;
            if (!wiredHeadsetConnected && bluetoothHeadsetConnected) {
                // The voice-call stream also sets the volume used while SCO is active.
                suggestedStreamType = AudioManager.STREAM_VOICE_CALL;
            }

            int maxVolume = audioManager.getStreamMaxVolume(suggestedStreamType);
            // Integer arithmetic gives 80 percent rounded down: a maximum of 7 gives 28 / 5 = 5.
            int newVolume = 4 * maxVolume / 5;

            audioManager.setStreamVolume(suggestedStreamType, newVolume, 0);
        }
    }

    /**
     * Volume keys are reported handled on release as well, matching onKeyDown.
     */
    public static boolean onKeyUp(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
    }
}
