package com.epson.moverio.hardware.sensor;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.epson.moverio.hardware.usb.UsbHidControl;
import com.epson.moverio.system.DeviceInfoProvider;
import com.epson.moverio.util.PermissionGrantResultCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides sensor data from the USB sensors of a Moverio device.
 */
public class SensorManager {
	/** constructor */
	public SensorManager(Context context) {
		this.context = context;
		this.hub = new SensorController(this.context);
	}

	/** constructor */
	public SensorManager(Context context, PermissionGrantResultCallback callback) {
		this.context = context;
		this.hub = new SensorController(this.context, callback);
	}

	/**
	 * Opens a sensor and registers a listener for it.
	 *
	 * @param type
	 *            Sensor type. Any one of following.
	 *            <ul>
	 *            <li>{@link #TYPE_ACCELEROMETER}
	 *            <li>{@link #TYPE_GYROSCOPE}
	 *            <li>{@link #TYPE_LIGHT}
	 *            <li>{@link #TYPE_MAGNETIC_FIELD}
	 *            <li>{@link #TYPE_LINEAR_ACCELERATION}
	 *            <li>{@link #TYPE_GRAVITY}
	 *            <li>{@link #TYPE_HEADSET_TAP_DETECT}
	 *            <li>{@link #TYPE_MAGNETIC_FIELD_UNCALIBRATED}
	 *            <li>{@link #TYPE_ACCELEROMETER_UNCALIBRATED}
	 *            <li>{@link #TYPE_GYROSCOPE_UNCALIBRATED}
	 *            <li>{@link #TYPE_GAME_ROTATION_VECTOR}
	 *            <li>{@link #TYPE_STATIONARY_DETECT}
	 *            <li>{@link #TYPE_MOTION_DETECT}
	 *            </ul>
	 * @param listener
	 *            Listener for receiving sensor data.
	 * @exception IOException 
	 *            Failed to open sensor device.
	 */
	public void open(int type, SensorDataListener listener) throws IOException {

		// Standalone models return without registering the listener, and unknown models throw.
		SensorController controller = hub;
		String modelType = DeviceInfoProvider.getModelType();
		switch (modelType) {
		case "Standalone":
			return;
		case "Interface":
			break;
		default:
			Log.w(controller.tag, "Unknown model.");
			throw new IOException();
		}

		// A released instance cannot be opened again, so callers must create a new SensorManager.
		if (controller.released) {
			throw new IOException("Already released. Must create new instance.");
		}
		if (!controller.isSupportedProduct()) {
			throw new IOException("SensorManager unsupported model.");
		}

		UsbHidControl usb = controller.device;
		Log.d(usb.TAG, "openUsbHidDevice2()");
		// The extras carry the sensor type with the permission request.
		Intent intent = new Intent("com.android.example.USB_PERMISSION");
		intent.putExtra("sensor_type", type);
		intent.putExtra("request_permission_type", "usb_hid");
		intent.setPackage(usb.context.getPackageName());
		// From API 31 a PendingIntent must declare its mutability. FLAG_CANCEL_CURRENT replaces an
		// earlier intent with the same request code, which here is the sensor type.
		int flags = usb.context.getApplicationInfo().targetSdkVersion >= 31
				? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE
				: PendingIntent.FLAG_CANCEL_CURRENT;
		PendingIntent permissionIntent = PendingIntent.getBroadcast(usb.context, type, intent, flags);
		// A null connection means the device is not open yet: find it, check the type, then either
		// initialize it or ask for permission.
		if (usb.connection == null) {
			usb.findDevice();
			if (usb.device == null) {
				Log.w(usb.TAG, "Moverio not found.");
				throw new IOException("Moverio not found.");
			}
			int[] supported = usb.getSensorTypes();
			// The loop throws only when the last entry does not match, so an empty supported list
			// accepts any type.
			for (int index = 0; index < supported.length; index++) {
				if (supported[index] == type) {
					Log.d(usb.TAG, "This type (" + type + ") is supported.");
					break;
				}
				if (index == supported.length - 1) {
					Log.w(usb.TAG, "This type (" + type + ") is not supported.");
					throw new IOException("This type (" + type + ") is not supported.");
				}
			}
			if (usb.usbManager.hasPermission(usb.device)) {
				if (!UsbHidControl.initDevice(usb, type)) {
					throw new IOException("Initialize failed.");
				}
				// The first flag is set once the device is initialized, and the second while
				// permission is still pending.
				UsbHidControl.users.put(controller, new Boolean[] { Boolean.TRUE, Boolean.FALSE });
			} else {
				// Remember the request until the permission broadcast arrives.
				usb.sensorStates.put(type, Boolean.TRUE);
				// open returns before the device is initialized, and the listener below is still
				// registered.
				usb.usbManager.requestPermission(usb.device, permissionIntent);
				UsbHidControl.users.put(controller, new Boolean[] { Boolean.FALSE, Boolean.TRUE });
			}
		} else {
			// When the device is already open, this only marks the controller open and checks the
			// type again.
			UsbHidControl.users.put(controller, new Boolean[] { Boolean.TRUE, Boolean.FALSE });
			Log.w(usb.TAG, "Already opened.");
			int[] supported = usb.getSensorTypes();
			for (int index = 0; index < supported.length; index++) {
				if (supported[index] == type) {
					Log.d(usb.TAG, "This type (" + type + ") is supported.");
					break;
				}
				if (index == supported.length - 1) {
					Log.w(usb.TAG, "This type (" + type + ") is not supported.");
					throw new IOException("This type (" + type + ") is not supported.");
				}
			}
		}

		// A duplicate listener is neither added nor counted. openCount lives on the enum constant,
		// so it is shared by every SensorController in the process.
		for (SensorController.SensorType sensor : SensorController.SensorType.values()) {
			if (sensor.type != type) {
				continue;
			}
			if (controller.listenersByType.get(sensor).contains(listener)) {
				Log.w(controller.tag, "Already register listener.");
			} else {
				sensor.activeCount++;
				controller.listenersByType.get(sensor).add(listener);
			}
			break;
		}
		SensorController.listeners.put(controller, controller.listenersByType);

		for (SensorController.SensorType sensor : SensorController.SensorType.values()) {
			if (sensor.type == type) {
				String productName = DeviceInfoProvider.getProductName();
				// Only these products get an explicit start command. Unknown products are logged
				// and the open continues.
				switch (productName) {
				case "BT-40":
				case "Debug device":
				case "BT-45C":
					controller.device.startSensorHid(sensor.type);
					break;
				case "BT-30C":
				case "BT-35E":
					Log.d(controller.tag, "Do nothing...");
					break;
				default:
					Log.w(controller.tag, "Unknown product name.");
					break;
				}
				// Ordinals 0-6 are served by pollTask and 7-13 by pollTask2, so reordering the
				// SensorType constants changes which task polls a sensor. Each task is started at
				// most once per controller.
				switch (sensor.ordinal()) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					if (controller.pollTask == null) {
						(controller.pollTask = controller.new SensorPollTask())
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					break;
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
					if (controller.pollTask2 == null) {
						(controller.pollTask2 = controller.new SecondSensorPollTask())
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					break;
				default:
					Log.e(controller.tag, "Unknown sensor type.");
					break;
				}
			}
		}
	}

	/**
	 * Release resources. This instance cannot be opened again afterwards.
	 */
	public void release() {

		SensorController controller = hub;
		String modelType = DeviceInfoProvider.getModelType();
		// Unlike open, this path also releases on an "Unknown" model.
		switch (modelType) {
		case "Standalone":
			break;
		case "Interface":
		case "Unknown":
			controller.device.unregisterUser(controller);
			SensorController.listeners.remove(controller);
			controller.released = true;
			break;
		default:
			Log.w(controller.tag, "Unknown model.");
			break;
		}
	}

	/**
	 * Unregisters the listener from the given sensor type.
	 *
	 * @param type
	 *            sensor type.
	 * @param listener
	 *            Listener for receiving sensor data.
	 */
	public void close(int type, SensorDataListener listener) {

		SensorController controller = hub;
		String modelType = DeviceInfoProvider.getModelType();
		for (SensorController.SensorType sensor : SensorController.SensorType.values()) {
			if (sensor.type == type) {
				ArrayList<SensorDataListener> list = controller.listenersByType.get(sensor);
				// Only the first entry equal to the listener is removed, and the count is
				// decremented before removal.
				for (int index = 0; index < list.size(); index++) {
					if (list.get(index).equals(listener)) {
						sensor.decrementActiveCount();
						list.remove(index);
						if (SensorController.SensorType.getActiveCount(sensor) <= 0) {
							controller.interruptSensor(sensor, controller.device);
						}
						break;
					}
				}
			}
		}
		SensorController.listeners.put(controller, controller.listenersByType);

		switch (modelType) {
		case "Standalone":
			break;
		case "Interface":
		case "Unknown":
			// Argument 0 pairs with pollTask and 1 with pollTask2. cancel(true) may interrupt a
			// running task.
			if (controller.countActiveSensors(0) == 0) {
				AsyncTask pollTask = controller.pollTask;
				if (pollTask != null) {
					pollTask.cancel(true);
				}
				controller.pollTask = null;
			}
			if (controller.countActiveSensors(1) == 0) {
				AsyncTask pollTask2 = controller.pollTask2;
				if (pollTask2 != null) {
					pollTask2.cancel(true);
				}
				controller.pollTask2 = null;
			}
			// The USB device is closed only after both poll tasks have stopped.
			if (controller.pollTask == null && controller.pollTask2 == null) {
				controller.device.closeDevice(controller);
			}
			break;
		default:
			Log.w(controller.tag, "Unknown model.");
			break;
		}
	}

	/**
	 * Unregisters the listener from all sensor types.
	 *
	 * @param listener
	 *            Listener for receiving sensor data.
	 */
	public void close(SensorDataListener listener) {

		SensorController controller = hub;
		String modelType = DeviceInfoProvider.getModelType();
		// At most one entry per sensor type is removed for this listener.
		for (SensorController.SensorType sensor : SensorController.SensorType.values()) {
			ArrayList<SensorDataListener> list = controller.listenersByType.get(sensor);
			for (int index = 0; index < list.size(); index++) {
				if (list.get(index).equals(listener)) {
					sensor.decrementActiveCount();
					list.remove(index);
					if (SensorController.SensorType.getActiveCount(sensor) <= 0) {
						controller.interruptSensor(sensor, controller.device);
					}
					break;
				}
			}
		}
		SensorController.listeners.put(controller, controller.listenersByType);

		switch (modelType) {
		case "Standalone":
			break;
		case "Interface":
		case "Unknown":
			if (controller.countActiveSensors(0) == 0) {
				AsyncTask pollTask = controller.pollTask;
				if (pollTask != null) {
					pollTask.cancel(true);
				}
				controller.pollTask = null;
			}
			if (controller.countActiveSensors(1) == 0) {
				AsyncTask pollTask2 = controller.pollTask2;
				if (pollTask2 != null) {
					pollTask2.cancel(true);
				}
				controller.pollTask2 = null;
			}
			if (controller.pollTask == null && controller.pollTask2 == null) {
				controller.device.closeDevice(controller);
			}
			break;
		default:
			Log.w(controller.tag, "Unknown model.");
			break;
		}
	}

	/**
	 * Provides the list of supported sensors.
	 *
	 * @return list of supported sensors. null if the list is not available.
	 */
	public List<Integer> getSupportedSensorList() {

		SensorController controller = hub;
		int[] supported = controller.device.getSensorTypes();
		// A null result means the list is unavailable. An empty list is returned as an empty
		// ArrayList.
		if (supported == null) {
			Log.w(controller.tag, "Not found supported sensor list.");
			return null;
		}
		ArrayList<Integer> list = new ArrayList<>();
		for (int sensorType : supported) {
			list.add(Integer.valueOf(sensorType));
		}
		return list;
	}

	/**
	 * Tells you whether the device supports SensorManager functionality or not.
	 *
	 * @return true if the device supports SensorManager. false otherwise.
	 */
	public boolean isSensorManagerSupported() {

		return hub.isSupportedProduct();
	}

	/** Context */
	public Context context = null;
	/** Main controller */
	public SensorController hub = null;

	/** NO_CONTACT Sensor data is not reported. */
	public static final int SENSOR_DATA_NO_CONTACT = -1;
	/**
	 * UNRELIABLE Sensor data is not reliable.
	 */
	public static final int SENSOR_DATA_UNRELIABLE = 0;
	/**
	 * ACCURACY_LOW Sensor accuracy is low.
	 */
	public static final int SENSOR_DATA_ACCURACY_LOW = 1;
	/**
	 * ACCURACY_MEDIUM Sensor accuracy is medium.
	 */
	public static final int SENSOR_DATA_ACCURACY_MEDIUM = 2;
	/**
	 * ACCURACY_HIGH Sensor accuracy is high.
	 */
	public static final int SENSOR_DATA_ACCURACY_HIGH = 3;

	/**
	 * A constant describing an accelerometer sensor type. See
	 * {@linkplain #open} for more details.
	 * 
	 * @see #open
	 */
	public static final int TYPE_ACCELEROMETER = 1;
	/**
	 * A constant describing a magnetic field sensor type. See
	 * {@linkplain #open} for more details.
	 * 
	 * @see #open
	 */
	public static final int TYPE_MAGNETIC_FIELD = 2;
	/**
	 * A constant describing a gyroscope sensor type. See {@linkplain #open} for
	 * more details.
	 * 
	 * @see #open
	 */
	public static final int TYPE_GYROSCOPE = 4;
	/**
	 * A constant describing a light sensor type. See {@linkplain #open} for
	 * more details.
	 * 
	 * @see #open
	 */
	public static final int TYPE_LIGHT = 5;
	/**
	 * A constant describing a linear acceleration sensor type. See
	 * {@linkplain #open} for more details.
	 * 
	 * @see #open
	 */
	public static final int TYPE_LINEAR_ACCELERATION = 10;
	/**
	 * A constant describing a gravity sensor type. See {@linkplain #open} for
	 * more details.
	 * 
	 * @see #open
	 */
	public static final int TYPE_GRAVITY = 9;
	/**
	 * A constant describing a headset tap detect sensor type.
	 * 
	 * @see #open
	 */
	public static final int TYPE_HEADSET_TAP_DETECT = 8193;
	/**
	 * A constant describing an uncalibrated magnetic field sensor type.
	 * 
	 * @see #open
	 */
	public static final int TYPE_MAGNETIC_FIELD_UNCALIBRATED = 14;
	/**
	 * A constant describing an uncalibrated accelerometer sensor type.
	 * 
	 * @see #open
	 */
	public static final int TYPE_ACCELEROMETER_UNCALIBRATED = 35;
	/**
	 * A constant describing an Uncalibrated Gyroscope sensor type.
	 * 
	 * @see #open
	 */
	public static final int TYPE_GYROSCOPE_UNCALIBRATED = 16;
	/**
	 * A constant describing a game rotation vector sensor type.
	 * 
	 * @see #open
	 */
	public static final int TYPE_GAME_ROTATION_VECTOR = 15;
	/**
	 * A constant describing a stationary detect sensor type.
	 * 
	 * @see #open
	 */
	public static final int TYPE_STATIONARY_DETECT = 29;
	/**
	 * A constant describing a motion detect sensor type.
	 * 
	 * @see #open
	 */
	public static final int TYPE_MOTION_DETECT = 30;
	/**
	 * A constant describing a rotation vector sensor type.
	 * 
	 * @see #open
	 */
	public static final int TYPE_ROTATION_VECTOR = 11;
}
