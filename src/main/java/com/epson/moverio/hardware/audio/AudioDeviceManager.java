/*
 * Reports the audio capabilities of the connected product and switches its audio output between
 * two modes. The constructors take four device handles from DeviceInfoProvider, register this
 * manager with each, and register two internal permission callbacks keyed on `lock`. The query
 * methods branch on the model type, then the product name, and for "Interface" most of them first
 * require the command channel to be opened for this manager. setDeviceMode either defers the
 * change until USB permission arrives, storing it in static fields that
 * AudioPermissionResetCallback reads, or runs a gain/command sequence, polling the product id
 * through the executor after each step and closing on success.
 */
package com.epson.moverio.hardware.audio;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.epson.moverio.hardware.usb.UsbCdcControl;
import com.epson.moverio.hardware.usb.UsbCdcControl2;
import com.epson.moverio.hardware.usb.UsbDeviceManager;
import com.epson.moverio.hardware.usb.UsbDeviceStateCallback;
import com.epson.moverio.hardware.usb.UsbHidControl2;
import com.epson.moverio.system.DeviceInfoProvider;
import com.epson.moverio.util.PermissionGrantResultCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class AudioDeviceManager {
	/**
	 * Static so AudioPermissionResetCallback can see a deferred request; setDeviceMode sets it
	 * when permission is missing, and the reset callback clears it after every permission result.
	 */
	public static boolean modeChangePending = false;
	/**
	 * Mode to apply once permission is granted; -1 means nothing is pending.
	 */
	public static int pendingMode = -1;
	public final String logTag = "d";
	public Context context = null;
	public DeviceInfoProvider systemInfo = null;
	public UsbCdcControl usbCommandChannel = null;
	public UsbHidControl2 usbConnection = null;
	public UsbCdcControl2 hardwareManager = null;
	public UsbDeviceManager usbAudioState = null;
	/**
	 * Read only by getVolumeRange for "BT-30C": 1 selects 33 steps and any other value selects 20.
	 */
	public int variant = 0;
	public boolean opened = false;
	/**
	 * Runs the poller for waitForUsbEvent; close shuts it down and sets it to null.
	 */
	public ExecutorService executor = null;
	public Future<Integer> pendingResult = null;
	public UsbEventPoller poller = null;
	/**
	 * Key for the internal retry and reset callbacks, kept apart from the `this` key that the
	 * second constructor uses for the caller's callback.
	 */
	public Object lock = null;
	/**
	 * The same object as `this`, passed as the owner identity for open and permission checks.
	 */
	public Object owner = null;

	public PermissionGrantResultCallback retryCallback
			= new AudioPermissionRetryCallback(this);

	public PermissionGrantResultCallback resetCallback
			= new AudioPermissionResetCallback(this);

	public final UsbDeviceStateCallback eventListener
		= new NoOpUsbEventListener(this);

	/**
	 * Each handle is fetched and registered before any permission callback is added, and `lock` is
	 * created before it is used as a callback key.
	 */
	public AudioDeviceManager(Context context) {
		super();

		this.context = context;
		this.systemInfo = new DeviceInfoProvider(context);
		this.usbCommandChannel = this.systemInfo.getPrimaryDevice();
		this.usbCommandChannel.register(this);
		this.usbConnection = this.systemInfo.getDisplayDevice();
		this.usbConnection.registerClient(this);
		this.hardwareManager = this.systemInfo.getCameraDevice();
		this.hardwareManager.registerClient(this);
		this.usbAudioState = this.systemInfo.getBridgeDevice();
		this.usbAudioState.register(this);
		this.usbAudioState.registerCallback(this.eventListener);
		this.poller = new UsbEventPoller();
		this.lock = new Object();
		this.owner = (Object)this;
		this.usbCommandChannel.registerPermissionCallback(this.lock,
				this.retryCallback);
		this.usbConnection.addPermissionCallback(this.lock, this.resetCallback);
	}

	/**
	 * Besides the internal setup, it registers the caller's callback under the key `this` on the
	 * command, display and camera handles, so the caller and the internal callbacks can be told
	 * apart by key.
	 */
	public AudioDeviceManager(Context context, PermissionGrantResultCallback callback) {
		super();

		this.context = context;
		this.systemInfo = new DeviceInfoProvider(context);
		this.usbCommandChannel = this.systemInfo.getPrimaryDevice();
		this.usbCommandChannel.register(this);
		this.usbConnection = this.systemInfo.getDisplayDevice();
		this.usbConnection.registerClient(this);
		this.hardwareManager = this.systemInfo.getCameraDevice();
		this.hardwareManager.registerClient(this);
		this.usbAudioState = this.systemInfo.getBridgeDevice();
		this.usbAudioState.register(this);
		this.usbAudioState.registerCallback(this.eventListener);
		this.poller = new UsbEventPoller();
		this.usbCommandChannel.registerPermissionCallback(this, callback);
		this.usbConnection.addPermissionCallback(this, callback);
		this.hardwareManager.addPermissionCallback(this, callback);

		this.lock = new Object();
		this.owner = (Object)this;
		this.usbCommandChannel.registerPermissionCallback(this.lock,
				this.retryCallback);
		this.usbConnection.addPermissionCallback(this.lock, this.resetCallback);
	}

	/**
	 * Returns 0 only when arg is allowed, the model is "Interface", the channel is open, and the
	 * reply contains "OK"; every other path returns -1. For example, arg 1 with "setaudio %d"
	 * sends "setaudio 1".
	 */
	public final int runAudioCommand(int arg, Integer[] allowedArgs, String formatFld) {
		int ret = -1;
		// arg is autoboxed, so contains matches by Integer equality.
		if(!Arrays.asList(allowedArgs).contains(arg)){
			text.MessageBuilder.logWithValue(arg, "Argument error.(", logTag);
		}else{
			String productModel = DeviceInfoProvider.getModelType();
			switch(productModel){
			case "Standalone":
				break;
			case "Interface":
			{
				if (!this.usbCommandChannel.isOpened(this)) {
					Log.e(this.logTag, "Not execute DisplayManager#open yet.");
				} else {
					String command = String.format(formatFld, arg);
					String rsp = this.usbCommandChannel.sendCommand(command);
					// A null reply counts as failure, the same as a reply without "OK".
					if (null != rsp && rsp.contains("OK")) {
						ret = 0;
					} else {
						Log.w(this.logTag, text.MessageBuilder.join(command, "\" is failed. [", rsp));
					}
				}
				break;
			}
			default:
				Log.e(this.logTag, "Unknown model.");
				break;
			}
		}
		return ret;
	}

	/**
	 * For "BT-45C" the mode is derived from the bridge's live product id, because that id changes
	 * when the audio path switches: 4610 gives 0, the six ids listed give 1, and any other id
	 * gives -1. These are the same ids that setDeviceMode waits for.
	 */
	public int getAudioDeviceMode() {
		int ret = -1;
		String productModel = DeviceInfoProvider.getModelType();
		switch(productModel){
		case "Standalone":
			break;
		case "Interface":
		{
			if (!this.usbCommandChannel.isOpened(this.owner)) {
				Log.e(this.logTag, "Not execute AudioManager#open yet.");
			} else {
				String productName = DeviceInfoProvider.getProductName();
				switch (productName) {
				case "BT-40":
				case "BT-30C":
				case "BT-35E":
					ret = 1;
					break;
				case "Debug device":
					break;
				case "BT-45C":
				{
					int mode;
					int pid = this.usbAudioState.getProductId();
					switch (pid) {
					case 294:
					case 296:
					case 298:
					case 822:
					case 3090:
					case 3091:
						mode = 1;
						break;
					case 4610:
						mode = 0;
						break;
					default:
						mode = -1;
						Log.w(this.logTag, text.MessageBuilder.builder("Unknown audio device mode. ").append(this.usbAudioState.getProductId()).toString());
						break;
					}
					ret = mode;
					break;
				}
				default:
					Log.w(this.logTag, "Unknown product name.");
					break;
				}
			}
			break;
		}
		default:
			Log.e(this.logTag, "Unknown model.");
			break;
		}
		return ret;
	}

	/**
	 * Returns 4 only for "BT-45C" on an opened "Interface" model; every other case returns -1.
	 */
	public int getProductModeIndex() {
		int ret = -1;
		String productModel = DeviceInfoProvider.getModelType();
		switch(productModel){
		case "Standalone":
			break;
		case "Interface":
		{
			if (!this.usbCommandChannel.isOpened(this)) {
				Log.e(this.logTag, "Not execute AudioManager#open yet.");
			} else {
				String productName = DeviceInfoProvider.getProductName();
				switch (productName) {
				case "BT-30C":
				case "BT-35E":
				case "BT-40":
				case "Debug device":
					break;
				case "BT-45C":
					ret = 4;
					break;
				default:
					break;
				}
			}
			break;
		}
		default:
			Log.e(this.logTag, "Unknown model.");
			break;
		}
		return ret;
	}

	/**
	 * Returns 0 only for "BT-45C" on an opened "Interface" model, otherwise -1.
	 */
	public int getProductSupportIndex() {
		int ret = -1;
		String productModel = DeviceInfoProvider.getModelType();
		switch(productModel){
		case "Standalone":
			break;
		case "Interface":
		{
			if (!this.usbCommandChannel.isOpened(this)) {
				Log.e(this.logTag, "Not execute AudioManager#open yet.");
			} else {
				String productName = DeviceInfoProvider.getProductName();
				switch (productName) {
				case "BT-30C":
				case "BT-35E":
				case "BT-40":
				case "Debug device":
					break;
				case "BT-45C":
					ret = 0;
					break;
				default:
					break;
				}
			}
			break;
		}
		default:
			Log.e(this.logTag, "Unknown model.");
			break;
		}
		return ret;
	}

	/**
	 * Returns null for "Standalone", an unopened channel, an unknown product or an unknown model;
	 * otherwise a list of the modes setDeviceMode accepts.
	 */
	public List<Integer> getSupportedModes(){
		List<Integer> ret = null;
		String productModel = DeviceInfoProvider.getModelType();
		switch(productModel){
		case "Standalone":
			break;
		case "Interface":
			{
				if(!this.usbCommandChannel.isOpened(this.owner)) {
					Log.e(this.logTag, "Not execute AudioManager#open yet.");
				} else {
					List<Integer> modes;
					String productName = DeviceInfoProvider.getProductName();
					switch (productName) {
						case "BT-35E":
						case "BT-30C":
						case "BT-40":
							modes = Arrays.asList(1);
							break;
						case "BT-45C":
							modes = Arrays.asList(0, 1);
							break;
						default:
							Log.w(this.logTag, "Unknown product name.");
							modes = null;
							break;
					}
					if(null != modes){
						// Copied because Arrays.asList is fixed-size; the caller gets a list it
						// can change.
						ret = new ArrayList<>(modes);
					}
				}
			}
			break;
		default:
			Log.e(this.logTag, "Unknown model.");
			break;
		}
		return ret;
	}

	/**
	 * "Standalone" returns 15 without any open check. On "Interface", an unlisted product leaves
	 * volumeRange at -1.
	 */
	public int getVolumeRange() {
		int ret = -1;
		String productModel = DeviceInfoProvider.getModelType();
		switch(productModel){
		 case "Standalone":
			 ret = 15;
			 break;
		case "Interface":
		{
			if(!this.usbCommandChannel.isOpened(this)) {
				Log.e(this.logTag, "Not execute AudioManager#open yet.");
			} else {
				int volumeRange=-1;
				String productName = DeviceInfoProvider.getProductName();
				switch (productName) {
				case "BT-35E":
					volumeRange  = 15;
					break;
				case "BT-40":
				case "BT-45C":
				case "Debug device":
					volumeRange  = -1;
					break;
				case "BT-30C":
					if(1 == this.variant){
						volumeRange  = 33;
					}else{
						volumeRange  = 20;
					}
					break;
				default:
					break;
				}
				ret = volumeRange;
			}
			break;
		}
		default:
			Log.e(this.logTag, "Unknown model.");
			break;
		}

		return ret;
	}

	/**
	 * Returns 0 for "Standalone", and for "BT-30C" or "BT-35E" on an opened channel; every other
	 * case returns -1.
	 */
	public int checkProductSupport() {
		int ret = -1;
		String productModel = DeviceInfoProvider.getModelType();
		switch(productModel){
		 case "Standalone":
			 ret = 0;
			 break;
		case "Interface":
		{
			if(!this.usbCommandChannel.isOpened(this)) {
				Log.e(this.logTag, "Not execute AudioManager#open yet.");
			} else {
				int supported;
				String productName = DeviceInfoProvider.getProductName();
				switch (productName) {
				case "BT-30C":
				case "BT-35E":
					supported = 0;
					break;
				case "BT-40":
				case "BT-45C":
				case "Debug device":
					supported = -1;
					break;
				default:
					supported = -1;
					break;
				}
				if (-1 == supported) {
					ret = -1;
				} else {
					ret = 0;
				}
			}
			break;
		}
		default:
			Log.e(this.logTag, "Unknown model.");
			break;
		}

		return ret;
	}

	/**
	 * Unlike the other queries, this needs no open channel. It is true only for "BT-30C", "BT-35E"
	 * or "BT-45C" on an "Interface" model.
	 */
	public boolean isProductSupported() {
		boolean ret = false;
		String productModel = DeviceInfoProvider.getModelType();
		switch (productModel) {
			case "Standalone":
				break;
			case "Interface": {
				String productName = DeviceInfoProvider.getProductName();
				switch (productName) {
					case "BT-40":
					case "Debug device":
						break;
					case "BT-30C":
					case "BT-35E":
					case "BT-45C":
						ret = true;
						break;
					default:
						Log.w(this.logTag, "Unknown product name.");
						break;
				}
			}
			break;
			default:
				Log.e(this.logTag, "Unknown model.");
				break;
		}
		return ret;
	}

	/**
	 * Blocks the caller for up to 26 tries spaced 200 ms apart, about 5.2 s of sleeping. It
	 * returns 0 once the event is seen, and -1 on timeout or when get throws. The single poller is
	 * reconfigured on each call, so calls must not overlap; setDeviceMode keeps them in sequence
	 * by holding the monitor.
	 */
	public final int waitForUsbEvent(int[] ids, String action){
		int ret = -1;
		this.poller.configure(ids, action, 26, 200);
		this.pendingResult = this.executor.submit(this.poller);
		try {
			ret = this.pendingResult.get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Releases only the command-channel owner and the display client. shutdown stops new
	 * submissions but does not wait for a running poll.
	 */
	public void close(){
		String productModel = DeviceInfoProvider.getModelType();
		switch(productModel){
		 case "Standalone":
			break;
		case "Interface":
		{
			this.usbCommandChannel.releaseOwner(this);
			this.usbConnection.releaseClient(this);

			if(null != this.executor){
				if(!this.executor.isShutdown()){
					this.executor.shutdown();
				}
			}
			this.executor = null;
			this.pendingResult = null;

			break;
		}
		default:
			Log.e(this.logTag, "Unknown model.");
			break;
		}
	}

	/**
	 * Synchronized so only one mode sequence, and one use of the shared poller, runs at a time.
	 * Returns 0 on success or when the mode is already current. Returns -1 when the change is
	 * deferred for permission, when the mode is unknown, or when any step fails.
	 */
	public final int setDeviceMode(int mode){
		synchronized (AudioDeviceManager.this) {
			int ret = 0;
			int curMode = getAudioDeviceMode();
			// Returns 0 without touching the device.
			if (mode == curMode) {
				Log.w(this.logTag, "Already set device mode. " + mode);
			} else {

				// The change is recorded rather than performed; once permission is granted,
				// AudioPermissionResetCallback calls this method again with pendingMode.
				if (!this.usbConnection.isPermissionGranted(this.owner)) {
					// Request permission; the mode is applied once it is granted.
					try {
						this.usbConnection.openDevice(this.owner);
					} catch(IOException e){
						e.printStackTrace();
					}
					this.modeChangePending = true;
					this.pendingMode = mode;
					ret = -1;
				} else {
					switch (mode) {
						case 1: {
							// Mode 1 runs gain 0, then waits for id 4610 to detach, sends
							// "setaudio 1", and waits for one of the six ids to attach. Each step
							// runs only if the previous one did not return -1.
							ret = this.usbConnection.setGainState(0);
							if (-1 != ret) {
								ret = waitForUsbEvent(new int[]{4610},
										UsbManager.ACTION_USB_DEVICE_DETACHED);
								if (-1 != ret) {
									ret = runAudioCommand(1, new Integer[]{0, 1}, "setaudio %d");
									if (-1 != ret) {

										ret = waitForUsbEvent(new int[]{
														3091,
														3090,
														822,
														294,
														296,
														298,
												},
												UsbManager.ACTION_USB_DEVICE_ATTACHED);
										if (-1 == ret) {
											Log.w(this.logTag, "Not detect built-in audio attached.");
										}
									} else {
										Log.e(this.logTag, "Failure to change audio-jack state from ON to OFF.");
									}
								} else {
									Log.w(this.logTag, "Not detect built-in audio detached.");
								}
							}

							break;
						}
						case 0: {
							// Mode 0 reverses the order: it sends "setaudio 0", waits for a
							// detach, applies gain 1, and waits for id 4610 to attach.
							ret = runAudioCommand(0, new Integer[]{0, 1}, "setaudio %d");
							if (-1 != ret) {
								// The detach check only tests for a product id of -1, so this id
								// list has no effect on the result.
								ret = waitForUsbEvent(new int[]{
												3091,
												3090,
												822,
										},
										UsbManager.ACTION_USB_DEVICE_DETACHED);
								if (-1 != ret) {
									ret = this.usbConnection.setGainState(1);
									if (-1 != ret) {
										ret = waitForUsbEvent(new int[]{4610},
												UsbManager.ACTION_USB_DEVICE_ATTACHED);
										if (-1 == ret) {
											Log.w(this.logTag, "Not detect built-in audio attached.");
										}
									}
								} else {
									Log.w(this.logTag, "Not detect audio-jack detached.");
								}
							} else {
								Log.e(this.logTag, "Failure to change audio-jack state from ON to OFF.");
							}

							break;
						}
						default:
							ret = -1;
							Log.e(this.logTag, "Unknown device mode. " + mode);
							break;
					}
					// Closes only after a fully successful sequence; on any failure the handles
					// stay registered.
					if (ret == 0) {
						Log.d(this.logTag, "Automatically close.");
						close();
					}
				}
			}
			return ret;
		}
	}

	// Polls the current product id until the expected attach or detach state is seen.
	public class UsbEventPoller implements Callable{
		/**
		 * Consulted only for the attach action.
		 */
		private int expectedIds[] = null;
		private String expectedAction = null;
		/**
		 * With 0 retries, call returns -1 without reading the product id.
		 */
		private int retries = 0;
		private long interval = 0;

		/**
		 * Overwrites the shared fields, so it must not be called while a poll is running.
		 */
		public void configure(int ids[], String action, int retries, long intervalMS){
			this.expectedIds = ids;
			this.expectedAction = action;
			this.retries = retries;
			this.interval = intervalMS;
		}

		@Override
		public Object call() throws InterruptedException {
			int ret = -1;
			for(int i=0; i<this.retries; i++){

				switch(this.expectedAction){
				case UsbManager.ACTION_USB_DEVICE_ATTACHED:
				{
					int pid = AudioDeviceManager.this.usbAudioState.getProductId();
					for(int id: this.expectedIds){
						if(pid == id){
							ret = 0;
							// This break exits only the id loop; the check after the switch ends
							// the retry loop.
							break;
						}
					}
					break;
				}
				case UsbManager.ACTION_USB_DEVICE_DETACHED:
					if(-1 == AudioDeviceManager.this.usbAudioState.getProductId()){
						ret = 0;
					}
					break;
				default:
					break;
				}

				if(0 == ret){
					break;
				}

				// The poller also sleeps after the last failed try, so a timeout takes the full
				// retries × interval.
				Thread.sleep(this.interval);
			}

			return Integer.valueOf(ret);
		}

	}
}
