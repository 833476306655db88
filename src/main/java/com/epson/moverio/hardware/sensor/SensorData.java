/*
 * Decodes one raw USB HID sensor report into a sensor type, a float array of values and an
 * accuracy, stamped with the host clock. The first byte picks the layout: bytes per value, an
 * extra header byte to skip, trailing accuracy bytes and a power-of-ten scale. The loop then reads
 * each little-endian integer, converts it to that sensor's unit and stores it in order. Null,
 * empty or unknown reports leave values null.
 */
package com.epson.moverio.hardware.sensor;

import android.util.Log;

import java.nio.ByteBuffer;

/**
* Sensor data decoded from a USB HID sensor report.
*/
public class SensorData {

	/**
	 * Float-cast powers of ten used as fixed-point multipliers, chosen by report type and value
	 * width; each holds the nearest float, not the exact decimal.
	 */
	public static final float UNITY_SCALE = (float) Math.pow(10, 0);
	public static final float SCALE_1E_8 = (float) Math.pow(10, -8);
	public static final float SCALE_1E_6 = (float) Math.pow(10, -6);
	public static final float SCALE_1E_4 = (float) Math.pow(10, -4);
	public static final float SCALE_1E_2 = (float) Math.pow(10, -2);
	public static final float SCALE_1E_1 = (float) Math.pow(10, -1);
	@SuppressWarnings("unused")
	private static final float SCALE_1E1 = (float) Math.pow(10, 1);
	@SuppressWarnings("unused")
	private static final float SCALE_1E2 = (float) Math.pow(10, 2);
	@SuppressWarnings("unused")
	private static final float SCALE_1E3 = (float) Math.pow(10, 3);
	@SuppressWarnings("unused")
	private static final float SCALE_1E4 = (float) Math.pow(10, 4);
	@SuppressWarnings("unused")
	private static final float SCALE_1E5 = (float) Math.pow(10, 5);
	@SuppressWarnings("unused")
	private static final float SCALE_1E6 = (float) Math.pow(10, 6);
	@SuppressWarnings("unused")
	private static final float SCALE_1E7 = (float) Math.pow(10, 7);
	@SuppressWarnings("unused")
	private static final float SCALE_1E_7 = (float) Math.pow(10, -7);
	@SuppressWarnings("unused")
	private static final float SCALE_1E_5 = (float) Math.pow(10, -5);
	@SuppressWarnings("unused")
	private static final float SCALE_1E_3 = (float) Math.pow(10, -3);

	public final String TAG = "SensorData";

	public int valueSize = 4;
	public float scale = UNITY_SCALE;
	/**
	 * trailingBytes counts bytes after the values, the last of which is read as accuracy;
	 * headerBytes counts bytes skipped after the fixed 3-byte header.
	 */
	public int trailingBytes = 0;
	public int headerBytes = 0;
	/** sensor types. */
	public int type = 0;
	/** system time nano seconds. */
	public long timestamp = 0;
	/** sensor values. */
	public float[] values = null;
	/** sensor accuracy. */
	public int accuracy = 0;

	/**
	 * Sensor constructor
	 * 
	 * @param hidReport
	 *            sensor hid report.
	 */
	public SensorData(byte[] hidReport) {

		// Null or empty input leaves every field at its default, so values stays null and
		// timestamp 0.
		if ((null == hidReport) || (0 >= hidReport.length)) {
			return;
		}

		timestamp = System.nanoTime();

		byte[] header = new byte[3];
		// A non-empty report shorter than 3 bytes throws here; only header[0] is used, as the
		// layout selector.
		System.arraycopy(hidReport, 0, header, 0, 3);

		switch (header[0]) {

		case 0x02:
			// Three axes share the payload: a 9-byte report gives 2-byte values at 1e-2, a 15-byte
			// one 4-byte values at 1e-8.
			valueSize = (hidReport.length - 3) / 3;
			if (2 == valueSize) {
				scale = SCALE_1E_2;
			} else if (4 == valueSize) {
				scale = SCALE_1E_8;
			}
			break;

		case 0x04:
			valueSize = (hidReport.length - 3) / 3;
			if (2 == valueSize) {
				scale = SCALE_1E_1;
			} else if (4 == valueSize) {
				scale = SCALE_1E_6;
			}
			break;

		case 0x06:
			headerBytes = 0;
			// The remainder after three axes is the accuracy byte count: a 10-byte report leaves 7
			// payload bytes, 1 trailing, so valueSize is 6/3 = 2 and three values are read.
			trailingBytes = (hidReport.length - 3) % 3;
			if ((0 != trailingBytes) && (1 != trailingBytes)) {
				Log.w(TAG, "Accuracy data size is unknown.");
			}
			valueSize = (hidReport.length - 3 - headerBytes - trailingBytes) / 3;
			if (2 == valueSize) {
				scale = SCALE_1E_1;
			} else if (4 == valueSize) {
				scale = SCALE_1E_4;
			}
			break;

		case 0x08:
			headerBytes = 0;
			// Four components here, so a 20-byte report gives 17 % 4 = 1 accuracy byte and
			// valueSize 16/4 = 4.
			trailingBytes = (hidReport.length - 3) % 4;
			if ((0 != trailingBytes) && (1 != trailingBytes)) {
				Log.w(TAG, "Accuracy data size is unknown.");
			}
			valueSize = (hidReport.length - 3 - headerBytes - trailingBytes) / 4;
			if (2 == valueSize) {
				scale = SCALE_1E_2;
			} else if (4 == valueSize) {
				scale = SCALE_1E_8;
			}
			break;

		case 0x0A:
			valueSize = (hidReport.length - 3);
			if ((2 == valueSize) || (4 == valueSize)) {
				scale = SCALE_1E_1;
			}
			break;

		case 0x0C:
			valueSize = (hidReport.length - 3) / 3;
			if (2 == valueSize) {
				scale = SCALE_1E_2;
			} else if (4 == valueSize) {
				scale = SCALE_1E_8;
			}
			break;

		case 0x0E:
			valueSize = (hidReport.length - 3) / 3;
			if (2 == valueSize) {
				scale = SCALE_1E_2;
			} else if (4 == valueSize) {
				scale = SCALE_1E_8;
			}
			break;

		case 0x10:
			headerBytes = 0;
			trailingBytes = 0;
			valueSize = 4;
			scale = SCALE_1E_8;
			break;

		case 0x12:
			// One byte after the header is skipped before the fixed 4-byte values.
			headerBytes = 1;
			trailingBytes = 0;
			valueSize = 4;
			scale = SCALE_1E_8;
			break;

		case 0x14:
			headerBytes = 1;
			trailingBytes = 0;
			valueSize = 4;
			scale = SCALE_1E_6;
			break;

		case 0x16:
			headerBytes = 1;
			trailingBytes = 0;
			valueSize = 4;
			scale = SCALE_1E_4;
			break;

		case 0x18:
		case 0x1A:
			headerBytes = 1;
			trailingBytes = 0;
			valueSize = 1;
			scale = SCALE_1E_1;
			break;

		default:
			Log.w(TAG, "Unknown usb sensor hid type. (#" + header[0] + ")");
			return;
		}

		// Whole values between the skipped header and the trailing bytes; leftover bytes that
		// cannot fill a value are dropped by this division and the loop bound.
		values = new float[(hidReport.length - 3 - headerBytes - trailingBytes) / valueSize];
		for (int index = 3 + headerBytes; index + valueSize <= hidReport.length
				- trailingBytes; index += valueSize) {
			// Report values are little-endian; reverse them for ByteBuffer.
			byte[] subset = new byte[valueSize];
			for (int subIndex = 0; subIndex < valueSize; subIndex++) {
				// Example: bytes 0x34 0x12 at index 3 become subset 0x12 0x34, which ByteBuffer
				// reads as 0x1234 = 4660.
				subset[subIndex] = hidReport[valueSize + index - subIndex - 1];
			}

			int value = 0;
			switch (valueSize) {
			case 1:
				// The casts keep the sign, so a byte 0xFF or a short 0xFFFF reads as -1.
				value = (int) subset[0];
				break;
			case 2:
				value = (int) ByteBuffer.wrap(subset).getShort();
				break;
			case 4:
				value = ByteBuffer.wrap(subset).getInt();
				break;
			default:
				Log.w(TAG, "Unknown report size.");
				break;
			}

			// type is set per value, so a report that yields no values keeps type 0.
			switch (header[0]) {
			case 0x02:
				type = SensorManager.TYPE_ACCELEROMETER;
				// Offset 3 alone is enough here because these types skip no header byte. Counts
				// are negated and scaled to m/s²: 100 at 1e-2 gives -9.80665.
				values[(index - 3) / valueSize] = -value * 9.80665F
						* scale;
				break;

			case 0x04:
				type = SensorManager.TYPE_GYROSCOPE;
				// Degrees to radians: 1800 at 1e-1 is 180 degrees, about 3.1416.
				values[(index - 3) / valueSize] = value * (float) Math.PI
						/ 180.0F * scale;
				break;

			case 0x06:
				type = SensorManager.TYPE_MAGNETIC_FIELD;
				// Divided by 10 before scaling, so 500 at 1e-1 gives 5.0.
				values[(index - 3) / valueSize] = value / 10.0F * scale;
				break;

			case 0x08:
				type = SensorManager.TYPE_ROTATION_VECTOR;
				values[(index - 3) / valueSize] = value * scale;
				break;

			case 0x0A:
				type = SensorManager.TYPE_LIGHT;
				values[(index - 3) / valueSize] = value * scale;
				break;

			case 0x0C:
				type = SensorManager.TYPE_LINEAR_ACCELERATION;
				values[(index - 3) / valueSize] = value * 9.80665F
						* scale;
				break;

			case 0x0E:
				type = SensorManager.TYPE_GRAVITY;
				values[(index - 3) / valueSize] = value * 9.80665F
						* scale;
				break;

			case 0x10:
				type = SensorManager.TYPE_GAME_ROTATION_VECTOR;
				values[(index - (3 + headerBytes)) / valueSize] = value * scale;
				break;

			case 0x12:
				type = SensorManager.TYPE_ACCELEROMETER_UNCALIBRATED;
				values[(index - (3 + headerBytes)) / valueSize] = value * 9.80665F
						* scale;
				break;

			case 0x14:
				type = SensorManager.TYPE_GYROSCOPE_UNCALIBRATED;
				values[(index - (3 + headerBytes)) / valueSize] = value
						* (float) Math.PI / 180.0F * scale;
				break;

			case 0x16:
				type = SensorManager.TYPE_MAGNETIC_FIELD_UNCALIBRATED;
				values[(index - (3 + headerBytes)) / valueSize] = value / 10.0F
						* scale;
				break;

			case 0x18:
				// The byte also picks the type: 0 is motion, 1 stationary; any other value logs,
				// leaves type unchanged and is still stored.
				if (0 == value) {
					type = SensorManager.TYPE_MOTION_DETECT;
				} else if (1 != value) {
					Log.w(TAG,
							"Unknown sensor type. USB_SENSOR_HID_TYPE_MOTION_AND_STATIONARY_DETECT");
				} else {
					type = SensorManager.TYPE_STATIONARY_DETECT;
				}
				values[(index - (3 + headerBytes)) / valueSize] = value * scale;
				break;

			case 0x1A:
				type = SensorManager.TYPE_HEADSET_TAP_DETECT;
				values[(index - (3 + headerBytes)) / valueSize] = value * scale;
				break;

			default:
				Log.w(TAG, "Unknown usb sensor hid type.");
				return;
			}
		}

		if (trailingBytes > 0) {
			// The last byte is the accuracy even if two trailing bytes were counted; with none,
			// ACCURACY_HIGH (3) is reported.
			accuracy = hidReport[(hidReport.length - 1)];
		} else {
			accuracy = SensorManager.SENSOR_DATA_ACCURACY_HIGH;
		}
	}

}
