/*
 * Finds one attached USB device whose vendor and product IDs match an AudioJackProperty entry,
 * opens a connection to it, and tracks which client objects use it. Client state lives in a static
 * map shared by every instance, where each key maps to a two-element Boolean array: index 0 marks
 * an opened client and index 1 a pending permission request. registerClient installs a
 * UsbCdcReceiver for permission, attach and detach broadcasts, and that receiver calls back into
 * connectDevice, releaseClient and findDevice. The connection is closed only when releaseClient
 * finds no client still marked as opened.
 */
package com.epson.moverio.hardware.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.epson.moverio.util.PermissionGrantResultCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * UsbCdcの基幹クラス。USBデバイスの検出、接続、切断を実装する。
 */
public class UsbCdcControl2 {

	/**
	 * USBのAudioJackPropertyを定義した内部クラス。
	 */
	public enum AudioJackProperty {
		/**
		 * 識別ID
		 */
		USB_HID_PROPERTY_BT45C_AUDIO_JACK_PLUG_OUT(1, 0x04B8, 0x0336, ""),
		/**
		 * 識別ID
		 */
		USB_HID_PROPERTY_BT45C_AUDIO_JACK_4POLE(2, 0x04B8, 0x0C13, ""),
		/**
		 * 識別ID
		 */
		USB_HID_PROPERTY_BT45C_AUDIO_JACK_3POLE(3, 0x04B8, 0x0C12, "");

		/** ベンダーID */
		public int vendorId;
		/** プロダクトID */
		public int productId;

		/**
		 * コンストラクタ
		 * @param index インデックス
		 * @param vendorId ベンダーID
		 * @param productId プロダクトID
		 * @param label デバイス名
		 */
		AudioJackProperty(int index, int vendorId, int productId, String label) {
			// The index and label arguments are not stored; only the two IDs are kept for
			// matching.
			this.vendorId = vendorId;
			this.productId = productId;
		}

		/**
		 * プロダクトIDの取得
		 * @return プロダクトID
		 */
		public int getProductId() {
			return productId;
		}

		/**
		 * ベンダーIDの取得
		 * @return ベンダーID
		 */
		public int getVendorId() {
			return vendorId;
		}
	}

	public final String tag = "";

	/** アプリケーションコンテキスト */
	public Context context = null;
	/** USBマネージャ */
	public UsbManager usbManager = null;
	/** USB接続されたデバイス */
	public UsbDevice device = null;

	/** USB HID デバイスのコネクション */
	public UsbDeviceConnection connection = null;

	/** USB Stateチェック用のBroadcastReceiver */
	public BroadcastReceiver receiver = null;

	/**
	 * Shared by all instances and keyed by client object through its equals and hashCode; each
	 * value is {opened, permissionPending}.
	 */
	public static HashMap<Object, Boolean[]> clientStates = new HashMap<>();
	/**
	 * Created by the first constructor call and then shared; the receiver notifies each entry on
	 * attach and detach.
	 */
	public static ArrayList<UsbDeviceStateCallback> listeners = null;
	/**
	 * Static, so a callback added through one instance is reached by permission broadcasts
	 * received for any instance.
	 */
	public static HashMap<Object, PermissionGrantResultCallback> permissionCallbacks = new HashMap<>();
	/**
	 * Weak reference to the registered receiver, checked by registerClient before registering
	 * again.
	 */
	public WeakReference receiverRef = null;


	/**
	 * コンストラクタ
	 * @param context アプリケーションコンテキスト
	 */
	public UsbCdcControl2(Context context) {
		this.context = context;
		// usbManager must be set before findDevice runs, since findDevice reads its device list.
		this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if (listeners == null) {
			listeners = new ArrayList<>();
		}
		this.findDevice();
	}


	/**
	 * タグの取得
	 * @param control UsbCdcControl2
	 * @return ログ用タグ
	 */
	public static String getTag(UsbCdcControl2 control) {
		return control.tag;
	}


	/**
	 * USBデバイスとの接続
	 * @return 成功した場合true。
	 */
	public static boolean connectDevice(UsbCdcControl2 control) {
		// Uses the device chosen by the last findDevice, not a device taken from a broadcast;
		// without a device or manager it returns false.
		if (control.device == null || control.usbManager == null) {
			Log.e(control.tag, "Not found USB Device or Manager.");
			return false;
		}

		// openDevice gives null on failure, which is reported as false; the receiver checks USB
		// permission before calling this.
		control.connection = control.usbManager.openDevice(control.device);

		if(control.connection == null) {
			Log.e(control.tag, "Could not connect UsbHidDevice.");
			return false;
		}

		return true;
	}


	/**
	 * クライアントを開放
	 * @param obj ライフサイクル判別用オブジェクト
	 */
	public void releaseClient(Object obj) {
		Log.d(tag, "closeUsbCdcDevice2(" + obj.getClass().getName() + ")");
		// The released client is marked {false, false} before the scan, so it no longer counts as
		// a user of the connection.
		clientStates.put(obj, new Boolean[]{ false, false});

		// If any other client is still marked opened, device and connection stay as they are;
		// otherwise both are dropped and the connection closed.
		for (Map.Entry<Object, Boolean[]> entry : clientStates.entrySet()) {
			if (entry.getValue()[0]) {
				Log.d(tag, "It ended normally. However UsbHidControl is still in use.");
				return;
			}
		}

		device = null;

		if(connection != null) {
			connection.close();
			this.connection = null;
		}
	}

	/**
	 * イベント登録
	 * @param obj ライフサイクル判別用オブジェクト
	 */
	public void registerClient(Object obj) {
		// Each registration resets this client's state to {false, false}, overwriting any earlier
		// state for the same object.
		clientStates.put(obj, new Boolean[]{ false, false});
		// The receiver is registered at most once per instance while its weak reference still
		// holds it.
		if (receiver != null && receiverRef.get() != null) {
			Log.w(tag, "Already register usb receiver.");
			return;
		}

		IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

		receiver = new UsbCdcReceiver(UsbCdcControl2.this);
		// On Android 13 and later the receiver is registered as not exported, so other apps cannot
		// deliver broadcasts to it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
		receiverRef = new WeakReference(receiver);
	}

	/**
	 * パーミッションリクエスト結果コールバック設定
	 * @param obj ライフサイクル判別用オブジェクト
	 * @param callback パーミッションリクエスト結果コールバック
	 */
	public void addPermissionCallback(Object obj, PermissionGrantResultCallback callback) {
		// Null callbacks are ignored, and a second callback for the same key is dropped so the
		// first one stays.
		if (callback == null) {
			Log.w(tag, "Cannot register PermissionGrantResultCallback. This is null.");
			return;
		}
		if (permissionCallbacks.containsKey(obj)) {
			Log.w(tag, "Already register PermissionGrantResultCallback.");
			return;
		}
		permissionCallbacks.put(obj, callback);
	}

	public static void refreshDevice(UsbCdcControl2 control) {
		control.findDevice();
	}

	public static boolean checkDevice(UsbCdcControl2 control, UsbDevice device) {
		return control.isSupportedDevice(device);
	}

	/**
	 * HIDデバイスチェック
	 * @param device UsbDevice
	 * @return ture AudioJackPropertyに定義されていたパラメータ
	 */
	public final boolean isSupportedDevice(UsbDevice device) {
		// A null device is never supported; otherwise any AudioJackProperty with the same vendor
		// and product ID gives true.
		if (device != null) {
			for (AudioJackProperty property : AudioJackProperty.values()) {
				if (property.getVendorId() == device.getVendorId() && property.getProductId() == device.getProductId()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * USBデバイスの選別
	 */
	public final void findDevice() {
		// Entries are tried in declaration order and the first one with a matching attached device
		// wins, so with products 0x0336 and 0x0C12 both attached, the 0x0336 device is chosen.
		final HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

		UsbDevice usbdevice = null;
		for(AudioJackProperty property : AudioJackProperty.values()) {
			while(deviceIterator.hasNext()) {
				UsbDevice d = deviceIterator.next();
				if(property.getVendorId() == d.getVendorId() && property.getProductId() == d.getProductId()) {
					usbdevice = d;
					break;
				}
			}
			if (usbdevice != null) {
				break;
			}
			// The inner loop exhausts the iterator when nothing matches, so a fresh iterator is
			// needed before trying the next entry.
			deviceIterator = deviceList.values().iterator();
		}
		// When no attached device matches, device becomes null, clearing any earlier choice.
		device = usbdevice;
	}
}
