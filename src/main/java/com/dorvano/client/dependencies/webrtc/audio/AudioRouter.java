/*
 * Routes call audio on Android between speakerphone, earpiece, wired headset and Bluetooth by
 * driving AudioManager. start() saves the current mode, speakerphone and microphone-mute state,
 * requests transient voice-call audio focus, switches to communication mode, starts the Bluetooth
 * monitor, computes a first route and registers a headset-plug receiver. stop() tears these down
 * and restores the saved state. updateAudioDeviceState is the one place that rebuilds the set of
 * available devices and picks the active device, using the wired-headset flag and the Bluetooth
 * monitor's state. The constructor, start, stop and updateAudioDeviceState check that they run on
 * the main thread.
 */
package com.dorvano.client.dependencies.webrtc.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;

import callbacks.AudioFocusListener;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import com.dorvano.client.dependencies.webrtc.activities.AssistanceFailureBlock;
import com.dorvano.roots.BaseLoggable;

import androidx.core.content.ContextCompat;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.webrtc.ThreadUtils;


public final class AudioRouter extends BaseLoggable {
    private final Context context;
    // Contains speakerphone setting: auto, true or false.
    private final String useSpeakerphoneSetting;
    /**
     * Built with this router; its Bluetooth state decides whether Bluetooth is offered and whether
     * SCO is started or stopped in updateAudioDeviceState.
     */
    private final AudioBluetoothMonitor bluetoothManager;
    private final AudioManager audioManager;
    /**
     * Registered for HEADSET_PLUG broadcasts only while running, from the end of start() until
     * stop().
     */
    private final BroadcastReceiver wiredHeadsetReceiver;
    /**
     * Only UNINITIALIZED and RUNNING are set here; start and stop check it so that neither runs
     * twice in a row.
     */
    private AudioRouterState state;
    // Saved audio states.
    private int savedAudioMode;
    private boolean savedSpeakerphoneOn;
    private boolean savedMicrophoneMute;
    /**
     * Seeded from AudioManager in start() and otherwise set through setWiredHeadsetConnected; it
     * decides between WIRED_HEADSET and the speaker/earpiece pair.
     */
    private boolean wiredHeadsetConnected;
    // Default audio device.
    private AudioDevice defaultDevice;
    // Contains the currently selected audio device.
    // This device is changed automatically using a certain scheme where e.g.
    // a wired headset "wins" over speaker phone.
    private AudioDevice selectedDevice;
    /**
     * Replaced by a fresh set on each update and compared with it to detect changes, which is why
     * start() empties it before the first update.
     */
    private Set<AudioDevice> availableDevices;
    // Handles request and abandonment of audio focus.
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * Set by start() and cleared by stop(); while it is non-null, each route change is logged
     * under its tag.
     */
    private AudioRouterCallback audioRouterCallback;

    /**
     * Reset to NONE by start(). updateAudioDeviceState rewrites it when the headset or Bluetooth
     * situation no longer fits it, and it gates SCO start and stop, but it does not pick the route
     * itself.
     */
    private AudioDevice userSelectedDevice;

    public AudioRouter(Context context) {
        // Neutral values until start() captures the real AudioManager state for stop() to restore.
        this.savedAudioMode = AudioManager.MODE_INVALID;
        this.savedSpeakerphoneOn = false;
        this.savedMicrophoneMute = false;
        this.wiredHeadsetConnected = false;
        this.availableDevices = new HashSet<>();

        // Fails when not on the main thread; start, stop and updateAudioDeviceState make the same
        // check.
        ThreadUtils.checkIsOnMainThread();
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AppLog.debug("AudioBluetoothMonitor", "create@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]");
        // The monitor and the receiver are given this router, but the route only changes when
        // updateAudioDeviceState runs.
        this.bluetoothManager = new AudioBluetoothMonitor(context, this);
        this.wiredHeadsetReceiver = new WiredHeadsetReceiver(this);
        this.state = AudioRouterState.UNINITIALIZED;
        PreferenceManager.getDefaultSharedPreferences(context);

        this.useSpeakerphoneSetting = TRUE_VALUE;

        AppLog.debugTagged(this, "useSpeakerphone: " + useSpeakerphoneSetting);
        // Fallback route used when Bluetooth SCO is not connected and no wired headset is plugged
        // in.
        this.defaultDevice = AudioDevice.SPEAKER_PHONE;
        LogTagSupplier logTag2 = this.getLogTag();
        AppLog.debugTagged(logTag2, "defaultAudioDevice: " + this.defaultDevice);
        // Logs the device build details once for each router.
        StringBuilder sb = new StringBuilder();
        sb.append("Android SDK: ");
        sb.append(Build.VERSION.SDK_INT);
        sb.append(", Release: ");
        sb.append(Build.VERSION.RELEASE);
        sb.append(", Brand: ");
        sb.append(Build.BRAND);
        sb.append(", Device: ");
        sb.append(Build.DEVICE);
        sb.append(", Id: ");
        sb.append(Build.ID);
        sb.append(", Hardware: ");
        sb.append(Build.HARDWARE);
        sb.append(", Manufacturer: ");
        sb.append(Build.MANUFACTURER);
        sb.append(", Model: ");
        sb.append(Build.MODEL);
        sb.append(", Product: ");
        sb.append(Build.PRODUCT);
        AppLog.debug(logTag2.get(), sb.toString());
    }

    /**
     * Only stores the flag; the route follows the next time updateAudioDeviceState runs.
     */
    public static void setWiredHeadsetConnected(AudioRouter router, boolean connected) {
        router.wiredHeadsetConnected = connected;
    }

    @Override
    public final String getLogTagPrefix() {
        return "AudioRouter";
    }

    public final void setSpeakerphoneOn(boolean on) {
        // Skips the AudioManager call when the speakerphone is already in the wanted state, for
        // example when a route is re-applied because only the device set changed.
        if (this.audioManager.isSpeakerphoneOn() == on) {
            return;
        }
        this.audioManager.setSpeakerphoneOn(on);
    }

    public final void start(AssistanceFailureBlock callback) {
        LogTagSupplier logTag = this.getLogTag();
        AppLog.debugTagged(logTag, "start");
        ThreadUtils.checkIsOnMainThread();
        // A second start() while running is logged and ignored, so the first callback and the
        // first saved audio state are kept.
        if (this.state == AudioRouterState.RUNNING) {
            AppLog.errorTagged(logTag, "AudioRouter is already active");
            return;
        }
        AppLog.debugTagged(logTag, "AudioRouter starts...");
        this.audioRouterCallback = callback;
        this.state = AudioRouterState.RUNNING;

        // Store current audio state so we can restore it when stop() is called.
        this.savedAudioMode = this.audioManager.getMode();
        this.savedSpeakerphoneOn = this.audioManager.isSpeakerphoneOn();
        this.savedMicrophoneMute = this.audioManager.isMicrophoneMute();
        // Headset state is read from AudioManager here because the plug receiver is registered
        // only at the end of start().
        this.wiredHeadsetConnected = this.audioManager.isWiredHeadsetOn();

        // Create an audio focus listener and request audio focus.
        this.audioFocusListener = new AudioFocusListener(1, logTag);

        // Requests transient focus on the voice-call stream; a refusal is only logged and start()
        // carries on.
        int result = this.audioManager.requestAudioFocus(this.audioFocusListener,
                AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            AppLog.debugTagged(logTag, "Audio focus request granted for VOICE_CALL streams");
        } else {
            AppLog.errorTagged(logTag, "Audio focus request failed");
        }
        // Start by setting MODE_IN_COMMUNICATION as default audio mode.

        this.audioManager.setMode(3);
        // Unmutes the microphone for the call; stop() later restores the mute state saved above.
        if (this.audioManager.isMicrophoneMute()) {
            this.audioManager.setMicrophoneMute(false);
        }
        // With the selection reset to NONE and the set emptied, the first update always sees a
        // change and applies a route. For example, with no Bluetooth and no headset on a phone the
        // new set is {SPEAKER_PHONE, EARPIECE}, which differs from the empty set, and
        // SPEAKER_PHONE differs from NONE.
        this.userSelectedDevice = AudioDevice.NONE;
        this.selectedDevice = this.userSelectedDevice;
        this.availableDevices.clear();

        // Bluetooth monitoring starts before the first update so that its state is known when the
        // device set is built.
        this.bluetoothManager.start();

        this.updateAudioDeviceState();

        // Registered last, so plug events arrive only after the initial route is in place; stop()
        // unregisters it.
        ContextCompat.registerReceiver(this.context, this.wiredHeadsetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"), android.content.Context.RECEIVER_EXPORTED);

        AppLog.debugTagged(logTag, "AudioRouter started");
    }

    public final void stop() {
        LogTagSupplier logTag = this.getLogTag();
        AppLog.debugTagged(logTag, "stop");
        ThreadUtils.checkIsOnMainThread();

        // Only a running router can stop; otherwise nothing is restored and the receiver is not
        // unregistered a second time.
        if (this.state != AudioRouterState.RUNNING) {
            AppLog.errorTagged(logTag, "Trying to stop AudioRouter in incorrect state: " + this.state);
            return;
        }
        this.state = AudioRouterState.UNINITIALIZED;
        context.unregisterReceiver(this.wiredHeadsetReceiver);

        this.bluetoothManager.stop();

        // Restores speakerphone, mute and mode from the values saved in start(), then gives up
        // focus with the same listener instance that requested it.
        this.setSpeakerphoneOn(this.savedSpeakerphoneOn);
        if (this.audioManager.isMicrophoneMute() != this.savedMicrophoneMute) {
            this.audioManager.setMicrophoneMute(this.savedMicrophoneMute);
        }
        this.audioManager.setMode(this.savedAudioMode);
        this.audioManager.abandonAudioFocus(this.audioFocusListener);
        this.audioFocusListener = null;
        AppLog.debugTagged(logTag, "Abandoned audio focus for VOICE_CALL streams");
        // With the callback cleared, later route changes are no longer logged through it.
        this.audioRouterCallback = null;
        AppLog.debugTagged(logTag, "AudioRouter stopped");
    }

    public final void updateAudioDeviceState() {
        LogTagSupplier logTag = this.getLogTag();
        ThreadUtils.checkIsOnMainThread();
        AppLog.debugTagged(logTag, "--- updateAudioDeviceState: " + "wired headset=" + this.wiredHeadsetConnected + ", " + "BT state=" + this.bluetoothManager.getBluetoothState());
        AppLog.debugTagged(logTag, "Device status: available=" + this.availableDevices + ", selected=" + this.selectedDevice + ", user selected=" + this.userSelectedDevice);

        // Update the set of available audio devices.
        if ((this.bluetoothManager.getBluetoothState() == BluetoothState.HEADSET_AVAILABLE) || (this.bluetoothManager.getBluetoothState() == BluetoothState.HEADSET_UNAVAILABLE) || (this.bluetoothManager.getBluetoothState() == BluetoothState.SCO_DISCONNECTING)) {
            // Lets the Bluetooth monitor refresh its device in the states where the headset's
            // presence may have changed.
            this.bluetoothManager.updateDevice();
        }
        Set<AudioDevice> newAudioDevices = new HashSet<>();

        // Bluetooth is offered while a headset is present or while SCO is connecting or connected.
        if ((this.bluetoothManager.getBluetoothState() == BluetoothState.SCO_CONNECTED) || (this.bluetoothManager.getBluetoothState() == BluetoothState.SCO_CONNECTING) || (this.bluetoothManager.getBluetoothState() == BluetoothState.HEADSET_AVAILABLE)) {
            newAudioDevices.add(AudioDevice.BLUETOOTH);
        }

        // A wired headset replaces both speaker and earpiece. Without one, the speaker is always
        // offered and the earpiece only on devices with telephony.
        if (this.wiredHeadsetConnected) {
            newAudioDevices.add(AudioDevice.WIRED_HEADSET);
        } else {
            newAudioDevices.add(AudioDevice.SPEAKER_PHONE);
            // Add EARPIECE only if we have a telephony feature.
            if (this.context.getPackageManager().hasSystemFeature("android.hardware.telephony")) {
                newAudioDevices.add(AudioDevice.EARPIECE);
            }
        }
        // Compared before the set is replaced, so a change in devices forces a route update even
        // when the chosen device stays the same.
        boolean audioDeviceSetUpdated = !this.availableDevices.equals(newAudioDevices);
        // Update the existing audio device set.
        this.availableDevices = newAudioDevices;

        // Drop a user selection of Bluetooth once the headset is unavailable.
        if (this.bluetoothManager.getBluetoothState() == BluetoothState.HEADSET_UNAVAILABLE && this.userSelectedDevice == AudioDevice.BLUETOOTH) {
            this.userSelectedDevice = AudioDevice.NONE;
        }

        // Keeps a user choice consistent with the plug: speaker becomes headset when a headset is
        // plugged in, and headset becomes speaker when it is pulled out.
        if (this.wiredHeadsetConnected && this.userSelectedDevice == AudioDevice.SPEAKER_PHONE) {
            this.userSelectedDevice = AudioDevice.WIRED_HEADSET;
        }
        if (!this.wiredHeadsetConnected && this.userSelectedDevice == AudioDevice.WIRED_HEADSET) {
            this.userSelectedDevice = AudioDevice.SPEAKER_PHONE;
        }

        // Start Bluetooth audio if a headset is available and no other device was selected.
        boolean needBluetoothAudioStart = (this.bluetoothManager.getBluetoothState() == BluetoothState.HEADSET_AVAILABLE) && ((this.userSelectedDevice == AudioDevice.NONE) || (this.userSelectedDevice == AudioDevice.BLUETOOTH));

        // Stop Bluetooth audio if another device was selected.
        boolean needBluetoothAudioStop = ((this.bluetoothManager.getBluetoothState() == BluetoothState.SCO_CONNECTED) || (this.bluetoothManager.getBluetoothState() == BluetoothState.SCO_CONNECTING)) && ((this.userSelectedDevice != AudioDevice.NONE) && (this.userSelectedDevice != AudioDevice.BLUETOOTH));

        // Start and stop follow the Bluetooth state and the user choice. For example, a headset
        // present with choice NONE means start, and SCO connected with choice WIRED_HEADSET means
        // stop. This log covers only the states where Bluetooth is in play.
        if ((this.bluetoothManager.getBluetoothState() == BluetoothState.HEADSET_AVAILABLE) || (this.bluetoothManager.getBluetoothState() == BluetoothState.SCO_CONNECTING) || (this.bluetoothManager.getBluetoothState() == BluetoothState.SCO_CONNECTED)) {
            AppLog.debugTagged(logTag, "Need BT audio: start=" + needBluetoothAudioStart + ", stop=" + needBluetoothAudioStop + ", " + "BT state=" + this.bluetoothManager.getBluetoothState());
        }
        // After SCO is stopped the monitor refreshes its device, so the state read below reflects
        // the stop.
        if (needBluetoothAudioStop) {
            this.bluetoothManager.stopScoAudio();
            this.bluetoothManager.updateDevice();
        }
        // SCO is attempted only when a start is needed; a failed start also marks the set as
        // changed so that the route is re-applied.
        if (needBluetoothAudioStart && !needBluetoothAudioStop && !this.bluetoothManager.startSco()) {
            // Unable to start Bluetooth SCO: treat this case as if the
            // Bluetooth headset was not available, and remove it from the
            // list of available devices.
            this.availableDevices.remove(AudioDevice.BLUETOOTH);
            audioDeviceSetUpdated = true;
        }
        // The Bluetooth SCO is opened and Bluetooth becomes the next selected device.
        AudioDevice newAudioDevice = this.bluetoothManager.getBluetoothState() == BluetoothState.SCO_CONNECTED ? AudioDevice.BLUETOOTH : this.wiredHeadsetConnected ? AudioDevice.WIRED_HEADSET : this.defaultDevice;
        // Update the audio route if the selected device or the set of
        // available devices changed.
        if (newAudioDevice != this.selectedDevice || audioDeviceSetUpdated) {
            // Reached when the device or the set changed. The device comes from a fixed priority:
            // connected SCO, then wired headset, then the default speakerphone. For example, a
            // plugged headset with no Bluetooth gives WIRED_HEADSET and the set {WIRED_HEADSET};
            // the user choice does not enter this pick.
            LogTagSupplier deviceLogTag = this.getLogTag();
            AppLog.debugTagged(deviceLogTag, "setAudioDeviceInternal(device=" + newAudioDevice + ")");
            // The chosen device must be in the set just built; otherwise an AssertionError is
            // thrown before any route change.
            if (!availableDevices.contains(newAudioDevice)) {
                throw new AssertionError("Expected condition to be true");
            }

            // Only the speakerphone flag is switched: on for SPEAKER_PHONE and off for the rest.
            // NONE is logged as invalid and leaves the flag unchanged.
            switch (newAudioDevice) {
                case BLUETOOTH:
                case WIRED_HEADSET:
                case EARPIECE:
                    this.setSpeakerphoneOn(false);
                    break;
                case SPEAKER_PHONE:
                    this.setSpeakerphoneOn(true);
                    break;
                case NONE:
                default:
                    AppLog.errorTagged(deviceLogTag, "Invalid audio device selection");
                    break;
            }
            this.selectedDevice = newAudioDevice;
            AppLog.debugTagged(logTag, "New device status: available=" + availableDevices + ", selected=" + newAudioDevice);
            // Only logs the change under the callback's tag, formatted with Locale.US.
            if (this.audioRouterCallback != null) {
                AudioRouterCallback callback = this.audioRouterCallback;
                Object[] objArr = new Object[]{selectedDevice, availableDevices};
                AppLog.infoTagged(((AssistanceFailureBlock) callback).logTag, String.format(Locale.US, "Audio device changed. [selected = '%s'; available = '%s']", objArr));
            }
        }
        AppLog.debugTagged(logTag, "--- updateAudioDeviceState done");
    }

    /**
     * Values for the speakerphone setting; the constructor uses TRUE_VALUE.
     */
    private static final String TRUE_VALUE = "true";
    private static final String FALSE_VALUE = "false";
    private static final String AUTO_MODE = "auto";
}
