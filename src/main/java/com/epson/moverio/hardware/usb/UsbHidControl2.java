/*
 * Finds an attached USB device matching a BuiltinAudioProperty entry, opens and claims the HID
 * interface that entry names, and sends HID control requests to switch built-in audio gain.
 * Clients are tracked in a static map from client object to a two-element Boolean array, index 0
 * for opened and index 1 for a pending USB permission request. openDevice sets these states, and
 * releaseClient clears them and closes the connection once no client remains opened. USB
 * permission is requested through a broadcast PendingIntent handled by the UsbStateReceiver
 * installed in registerClient. The runtime audio-gain permission is requested from an Activity and
 * answered through onRequestPermissionsResult, which reapplies the pending gain channel.
 */
package com.epson.moverio.hardware.usb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.epson.moverio.R;
import com.epson.moverio.util.PermissionGrantResultCallback;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * UsbHidの基幹クラス。USBデバイスの検出、接続、切断を実装する。
 */
public class UsbHidControl2 {
	/**
	 * USBのBuiltin Audio Propertyを定義した内部クラス。
	 */
	public enum BuiltinAudioProperty {
		/**
		 * 識別ID
		 */
		USB_HID_PROPERTY_BT45C_BUILTIN_AUDIO_ENABLE(0, 0x04B8, 0x1202, "", 5),
		/**
		 * 識別ID
		 */
		USB_HID_PROPERTY_BT45C_BUILTIN_AUDIO_DISABLE(1, 0x04B8, 0x0337, "", 0);

		/** ベンダーID */
		public int vendorId;
		/** プロダクトID */
		public int productId;
		/** デバイス名 */
		public String label;
		/** インタフェースのインデックス */
		public int index;


		/**
		 * コンストラクタ
		 * @param id 識別ID
		 * @param vendorId ベンダーID
		 * @param productId プロダクトID
		 * @param label デバイス名
		 * @param index インタフェースのインデックス
		 */
		BuiltinAudioProperty(int id, int vendorId, int productId, String label, int index) {
			// The id argument is not stored; index is the interface number that openConnection
			// claims through getDeviceType.
			this.vendorId = vendorId;
			this.productId = productId;
			this.label = label;
			this.index = index;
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

	/** HIDデバイスのエンドポイント */
	public UsbEndpoint endpoint = null;

	/**
	 * Static and shared by every instance; each value is {opened, permissionPending} for one
	 * client object.
	 */
	public static HashMap<Object, Boolean[]> clientStates = new HashMap<>();
	/**
	 * Created by the first constructor call and shared afterwards.
	 */
	public static ArrayList<UsbDeviceStateCallback> listeners = null;
	/**
	 * Static, so callbacks added through any instance receive every result passed to
	 * onRequestPermissionsResult.
	 */
	public static HashMap<Object, PermissionGrantResultCallback> permissionCallbacks = new HashMap<>();
	public WeakReference receiverRef = null;

	/**
	 * ゲインOnコマンドペイロード
	 */
	public final List<byte[]> gainOnPayloads = new ArrayList<>(Arrays.asList(new byte[][]{}));

	/**
	 * ゲインOffコマンドペイロード
	 */
	public final List<byte[]> gainOffPayloads = new ArrayList<>(Arrays.asList(new byte[][]{}));

	/** ゲインコマンドペンディングインデックス */
	public int pendingChannel = 0;

	/** パーミッションリスト */
	public String[] audioPermissions = null;


	/**
	 * コンストラクタ
	 * @param context アプリケーションコンテキスト
	 */
	public UsbHidControl2(Context context) {
		this.context = context;
		// findDevice reads usbManager, so the service lookup must come first.
		this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if (listeners == null) {
			listeners = new ArrayList<>();
		}
		this.findDevice();
		// Holds a single runtime permission built from the app's package name; applyAudioGain
		// checks it with hasPermissions.
		audioPermissions = new String[]{
			this.context.getPackageName() + ".permission.AUDIO_GAIN"
		};
	}


	/**
	 * デバイスの再検出
	 * @param control UsbHidControl2
	 */
	public static void refreshDevice(UsbHidControl2 control) {
		control.findDevice();
	}


	/**
	 * デバイスのインタフェース番号を取得します。
	 * @return インタフェース番号。-1はエラー。
	 */
	public int getDeviceType() {
		if (device == null) {
			Log.e(tag, "Not found USB Device.");
			return -1;
		}

		// Starts at -1 so a device matching no entry reports -1; for example, product 0x1202 gives
		// 5 and 0x0337 gives 0.
		int index = -1;
		for (BuiltinAudioProperty property : BuiltinAudioProperty.values()) {
			if (property.vendorId == device.getVendorId() && property.productId == device.getProductId()) {
				index = property.index;
			}
		}

		return index;
	}


	/**
	 * デバイス名を取得します。
	 * @return デバイスの名称。
	 */
	public String getDeviceLabel() {
		if (device == null) {
			Log.e(tag, "Not found USB Device.");
			return null;
		}

		// Stays null when the device matches no entry, which applyAudioGain and setGainState treat
		// as failure.
		String label = null;
		for (BuiltinAudioProperty property : BuiltinAudioProperty.values()) {
			if (property.vendorId == device.getVendorId() && property.productId == device.getProductId()) {
				label = property.label;
			}
		}

		return label;
	}


	/**
	 * USB HID デバイスのデバイスを開きます。
	 * @param object ライフサイクル判別用オブジェクト
	 * @throws IOException 接続に失敗した場合
	 */
	public void openDevice(Object object) throws IOException {
		Log.d(tag, "openUsbHidDevice2()");
		// The broadcast is limited to this app's package so that the receiver from registerClient
		// gets the permission result.
		Intent intent = new Intent("com.android.example.USB_PERMISSION");
		intent.setPackage(context.getPackageName());
		intent.putExtra("request_permission_type", "");
		int flag = 0;
		// Apps targeting Android 12 or later must state mutability; it is mutable so the system
		// can add the device and granted extras.
		if (context.getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.S) {
			flag = PendingIntent.FLAG_MUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flag);

		Boolean[] states;
		// With a connection already open, the client is recorded as opened and no new permission
		// request or connection is made.
		if(connection != null) {
			states = new Boolean[] { true, false};
			clientStates.put(object, states);

			Log.w(tag, "Already opened.");
			return;
		}

		// Rescans so that a device plugged in since construction is found; with none, IOException
		// is thrown and no state is recorded.
		this.findDevice();
		if (device == null) {
			Log.w(tag, "Moverio not found.");
			throw new IOException("Moverio not found.");
		}

		// With permission already held the client is opened at once; otherwise the result arrives
		// later by broadcast and the client is recorded as pending, {false, true}.
		if (usbManager.hasPermission(device)) {
			if (this.openConnection()) {
				states = new Boolean[] { true, false};
			} else {
				throw new IOException("Initialize failed.");
			}
		} else {
			usbManager.requestPermission(device, pendingIntent);
			states = new Boolean[] { false, true};
		}

		clientStates.put(object, states);
	}

	/**
	 * イベント登録
	 * @param obj ライフサイクル判別用オブジェクト
	 */
	public void registerClient(Object obj) {
		// Any earlier state for the same client object is replaced by {false, false}.
		clientStates.put(obj, new Boolean[]{false, false});
		// Registers the receiver at most once per instance while its weak reference still holds
		// it.
		if (receiver != null && receiverRef.get() != null) {
			Log.w(tag, "Already register usb receiver.");
			return;
		}

		IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

		receiver = new UsbStateReceiver(UsbHidControl2.this);
		// On Android 13 and later the receiver is registered as not exported.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
		receiverRef = new WeakReference(receiver);
	}

	/**
	 * パーミッションコールバック解除
	 * @param obj ライフサイクル判別用オブジェクト
	 */
	public void unregisterCallback(Object obj) {
		permissionCallbacks.remove(obj);
	}

	/**
	 * パーミッションをリクエストした状態かを取得
	 * @param obj ライフサイクル判別用オブジェクト
	 * @return true パーミッションをリクエストした状態
	 */
	public boolean isPermissionPending(Object obj) {
		boolean retState = false;
		// Keys are compared by identity, and an object not in the map yields false.
		for (Map.Entry<Object, Boolean[]> entry : clientStates.entrySet()) {
			if (entry.getKey() == obj) {
				retState = entry.getValue()[1];
			}
		}
		return retState;
	}

	/**
	 * デバイスの存在チェック
	 * @return ture デバイスが検出
	 */
	public boolean isDevicePresent() {
		// Rescans first, so the answer reflects the current USB device list, and device is updated
		// as a side effect.
		this.findDevice();
		return device != null;
	}

	/**
	 * USBデバイスを取得します。
	 */
	public final void findDevice() {
		final HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		UsbDevice usbdevice = null;
		// Entries are tried in declaration order, so product 0x1202 is preferred over 0x0337 when
		// both are attached.
		for(BuiltinAudioProperty property : BuiltinAudioProperty.values()) {
			while(deviceIterator.hasNext()) {
				UsbDevice d = deviceIterator.next();
				if(property.vendorId == d.getVendorId() && property.productId == d.getProductId()) {
					usbdevice = d;
					break;
				}
			}
			if (usbdevice != null) {
				break;
			}
			// Reset because the inner loop exhausted the iterator without a match.
			deviceIterator = deviceList.values().iterator();
		}
		// Becomes null when nothing matches.
		device = usbdevice;
	}


	/**
	 * パーミッションリストの取得
	 * @param control UsbHidControl2
	 * @return パーミッションの文字列配列
	 */
	public static String[] getAudioPermissions(UsbHidControl2 control) {
		return control.audioPermissions;
	}


	/**
	 * USBデバイスと接続します。
	 * @return 接続成功の場合true。
	 * @throws IOException HIDインタフェースのクレームに失敗した場合。
	 */
	public final boolean openConnection() throws IOException {
		if (device == null || usbManager == null) {
			Log.e(tag, "Not found USB Device or Manager.");
			return false;
		}

		// Needs USB permission for the device; null from openDevice is reported as false.
		connection = usbManager.openDevice(device);
		if (connection == null) {
			Log.e(tag, "Could not connect UsbHidDevice.");
			return false;
		}

		// The interface number is the matching entry's index; for example, product 0x1202 gives
		// interface 5.
		int interfaceNum = getDeviceType();

		UsbInterface usbInterface = device != null ? device.getInterface(interfaceNum) : null;
		if (usbInterface == null) {
			throw new IllegalArgumentException("Device has no HID interface");
		}

		// Endpoint 0 of the interface is kept, and the claim uses force true, which lets Android
		// detach a kernel driver from the interface.
		endpoint = usbInterface.getEndpoint(0);
		if (!connection.claimInterface(usbInterface, true)) {
			throw new IOException("Failed to claim HID interface");
		}

		return true;
	}


	/**
	 * USBデバイスとの接続
	 * @return 成功した場合true。
	 * @throws IOException 初期化に失敗した場合
	 */
	public static boolean connectDevice(UsbHidControl2 control) throws IOException {
		// Exceptions from openConnection propagate to the caller unchanged.
		return control.openConnection();
	}


	/**
	 * USBのコントロールリクエストを送信します。
	 * @param requestType リクエストの種類
	 * @param request 送るデータの種類
	 * @param value 送るデータの値
	 * @param index 送るデータのインデックス
	 * @param data 送るデータ
	 * @return 転送結果。失敗した場合は0未満。
	 */
	public final int sendControlRequest(int requestType, int request, int value, int index, byte[] data) {

		// Without a connection, -1 is returned and nothing is sent.
		if (connection == null) {
			Log.w(tag, "Usb hid device connection is nothing.");
			return -1;
		}

		// The transfer times out after 2000 ms and returns the byte count, or a negative value on
		// failure.
		int length = connection.controlTransfer(requestType, request, value, index, data, data.length, 2000);
		// Bit 0x80 of requestType is the USB direction bit, set for device-to-host, so the request
		// is logged as GET and otherwise as SET.
		Log.d(tag, "# CONTROL REQUEST:" + (((requestType & 0x80) > 0) ? "GET" : "SET") +
				"" + length +
				", " + String.format("", requestType, request, value, index) +
				", productId=" + String.format("", device.getProductId()) +
				", interfaceNum=" + getDeviceType() +
				", data[1]=" + (data.length == 4 ? String.format("", data[0], data[1], data[2], data[3]) : String.format("", data[0], data[1])));
		// The negative length is returned unchanged, so callers can test for result < 0.
		if (length < 0) {
			Log.w(tag, "controlTransfer is failure. (" + length + ")");
			return length;
		}

		StringBuilder str = new StringBuilder(data.length * 2);

		for (byte c : data) {
            str.append(String.format("", c & 0xFF));
		}
		Log.d(tag, str.toString());

		return length;
	}


	/**
	 * タグの取得
	 * @param control UsbHidControl2
	 * @return ログ用タグ
	 */
	public static String getTag(UsbHidControl2 control) {
		return control.tag;
	}


	/**
	 * パーミッション取得済の確認
	 * @param obj ライフサイクル判別用オブジェクト
	 * @return ture OK: false NG
	 */
	public boolean isPermissionGranted(Object obj) {
		boolean retState = false;
		for (Map.Entry<Object, Boolean[]> entry : clientStates.entrySet()) {
			if (entry.getKey() == obj) {
				retState = entry.getValue()[0];
			}
		}
		return retState;
	}

	/**
	 * パーミッションリクエストの結果処理
	 * @param requestCode リクエストコード
	 * @param permissions パーミッションの文字列配列
	 * @param grantResults 許可結果配列
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode){
			// Only this request code is handled; results for any other code are ignored.
			case 4147:
				// Every registered callback hears every permission result, in array order.
				for (int i = 0; i < grantResults.length; i ++) {
					for (Map.Entry<Object, PermissionGrantResultCallback> entry : permissionCallbacks.entrySet()) {
						entry.getValue().onPermissionGrantResult(permissions[i], grantResults[i]);
					}
				}

				// Gain is applied only when all results are granted: the loop breaks at the first
				// non-granted entry and applies at the last index, so [GRANTED, GRANTED] applies
				// at i = 1 while [GRANTED, DENIED] stops there; an empty array applies nothing.
				for (int i = 0; i < grantResults.length; i ++) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						if (grantResults.length - 1 == i) {
							applyAudioGain(pendingChannel);
						}
					} else {
						break;
					}
				}
				break;
		}
	}

	/**
	 * オーディオゲインを反映します。
	 * @param channel チャネルインデックス
	 * @return 成功すれば0
	 */
	public int applyAudioGain(int channel) {

		String deviceLabel = getDeviceLabel();
		if (deviceLabel == null) {
			return -1;
		}
		switch (deviceLabel) {
			case "":
				// Without the audio-gain permission, the channel is saved for
				// onRequestPermissionsResult and a dialog is shown; 0 is returned even though no
				// gain was sent.
				if (!hasPermissions(audioPermissions)) {
					pendingChannel = channel;
					AlertDialog dialog = new AlertDialog.Builder(context)
						.setMessage(R.string.caution_audio_gain_control)
						.setPositiveButton(android.R.string.ok, new PermissionRetryListener(UsbHidControl2.this))
						.setCancelable(false)
						.setNegativeButton(android.R.string.cancel, new AudioGainCancelListener(UsbHidControl2.this))
						.create();
					dialog.show();
					Log.w(tag, "Note:It has not been permitted audio_gain yet. Be sure to permit it.");
					return 0;
				}

				// HID class SET_REPORT request (0x21, 0x09) with wIndex 3; (0x01 << 9) | 0x0019
				// gives wValue 0x0219.
				int result = sendControlRequest(0x21, 0x09, (0x01 << 9) | 0x0019,
					0x0003, gainOnPayloads.get(channel));
				int result2 = sendControlRequest(0x21, 0x09, (0x01 << 9) | 0x0019,
					0x0003, gainOffPayloads.get(channel));
				// Both requests are sent before either result is checked, and a negative result
				// from either one gives -1.
				if (result < 0 || result2 < 0)
					return -1;
				return 0;

			// Labels not matched by the first case return -1.
			case "Debug device":
			default:
				return -1;
		}
	}

	/**
	 * クライアントを開放
	 * @param obj ライフサイクル判別用オブジェクト
	 */
	public void releaseClient(Object obj) {
		Log.d(tag, "closeUsbCdcDevice2(" + obj.getClass().getName() + ")");
		// The released client is marked {false, false} first, so it no longer counts as opened.
		clientStates.put(obj, new Boolean[]{ false, false});

		// The connection stays open while any other client is still marked opened.
		for (Map.Entry<Object, Boolean[]> entry : clientStates.entrySet()) {
			if (entry.getValue()[0]) {
				Log.d(tag, "It ended normally. However UsbHidControl is still in use.");
				return;
			}
		}

		// Endpoint and device are cleared with the connection, so the next openDevice rescans and
		// reopens.
		endpoint = null;
		device = null;

		if(connection != null) {
			connection.close();
			this.connection = null;
		}
	}

	/**
	 * パーミッションリクエスト結果コールバック設定
	 * @param obj ライフサイクル判別用オブジェクト
	 * @param callback パーミッションリクエスト結果コールバック
	 */
	public void addPermissionCallback(Object obj, PermissionGrantResultCallback callback) {
		if (callback == null) {
			Log.w(tag, "Cannot register PermissionGrantResultCallback. This is null.");
			return;
		}
		// The first callback registered for a key is kept; later ones are dropped with a warning.
		if (permissionCallbacks.containsKey(obj)) {
			Log.w(tag, "Already register PermissionGrantResultCallback.");
			return;
		}
		permissionCallbacks.put(obj, callback);
	}

	/**
	 * デバイス確認
	 * @param control UsbHidControl2
	 * @param device UsbDevice
	 * @return true 対象デバイス
	 */
	public static boolean checkDevice(UsbHidControl2 control, UsbDevice device) {
		return control.isSupportedDevice(device);
	}

	/**
	 * パーミッション所持チェック
	 * @param permissions パーミッションの文字列配列
	 * @return true 既に所持済
	 */
	public final boolean hasPermissions(String[] permissions) {
		// Counts granted permissions and returns true only when all are granted, so an empty array
		// returns true (0 == 0).
		LinkedList<String> permissionLists = new LinkedList<>();

		for (String permission : permissions) {
			if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
				permissionLists.add(permission);
			}
		}

		if (permissionLists.size() == permissions.length) {
			Log.d(tag, "Permitted.");
			return true;
		} else {
			Log.d(tag, "Not permitted." + permissionLists.size() + "," + permissions.length);
			return false;
		}
	}

	/**
	 * パーミッションリクエスト
	 * @param control UsbHidControl2
	 * @param permissions パーミッションの文字列配列
	 * @param permissionGrantResultCode コールバックのリクエストコード
	 */
	public static void requestPermissions2(UsbHidControl2 control, String[] permissions, int permissionGrantResultCode) {
		// The context must be an Activity or the cast throws ClassCastException; nothing is
		// requested when all permissions are already held.
		if (!control.hasPermissions(permissions)) {
			Activity activity = (Activity) control.context;
			activity.requestPermissions(permissions, permissionGrantResultCode);
		}
	}

	/**
	 * HIDデバイスチェック
	 * @param device UsbDevice
	 * @return ture BuiltinAudioPropertyに定義されていたパラメータ
	 */
	public final boolean isSupportedDevice(UsbDevice device) {
		// A null device is never supported.
		if (device != null) {
			for (BuiltinAudioProperty property : BuiltinAudioProperty.values()) {
				if (property.vendorId == device.getVendorId() && property.productId == device.getProductId()) {
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Builtin Audioのゲインのオンオフを切り替えます。
	 * @param state 0の場合オフ、1の場合オン。
	 * @return 成功した場合は0。失敗した場合は-1。
	 */
	public int setGainState(int state) {
		// Any other value returns -1 before the device is examined.
		if (state != 0 && 1 != state) {
			Log.e(tag, "Argument error. " + state);
			return -1;
		}

		String deviceLabel = getDeviceLabel();
		if (deviceLabel == null) {
			return -1;
		}
		switch (deviceLabel) {
			case "":
				String label = getDeviceLabel();
				int result = -1;
				switch (label) {
					case "":
						int type = -1;
						if (device == null) {
							Log.e(tag, "Not found USB Device.");
						} else {
							for (BuiltinAudioProperty property : BuiltinAudioProperty.values()) {
								if (property.vendorId == device.getVendorId() && property.productId == device.getProductId()) {
									type = property.productId;
								}
							}
						}

						// The current state comes from the product ID: 0x0337 gives result 0 and
						// 0x1202 gives result 1, while no device or no match leaves -1.
						if (type == 0x0337) {
							result = 0;
						} else if (type == 0x1202) {
							result = 1;
						}
						break;
				}
				// Only a change to the other state is sent: result 0 accepts state 1, result 1
				// accepts state 0, and asking for the current state is logged and refused.
				switch (result) {
					case 0:
						if (1 == state) {
							byte[] payload = new byte[]{
							};
							// Sent with wIndex 0x00, the interface index recorded for product
							// 0x0337.
							int ret = sendControlRequest(0x21, 0x09, (0x01 << 9) | payload[0], 0x00, payload);
							// A transfer of zero or fewer bytes counts as failure here, while
							// applyAudioGain rejects only negative results.
							if (ret <= 0) {
								break;
							}
						} else {
							Log.w(tag, "Cannot change state from " + result + "" + state);
							break;
						}
						// 0 is returned only after a transfer that moved at least one byte.
						return 0;

					case 1:
						if (0 == state) {
							byte[] payload = new byte[]{
							};
							int ret = sendControlRequest(0x21, 0x09, (0x01 << 9) | payload[0], 0x03, payload);
							if (ret <= 0) {
								break;
							}
						} else {
							Log.w(tag, "Cannot change state from " + result + "" + state);
							break;
						}
						return 0;
				}

			// Every break out of the inner switch falls through to this case, so refused or failed
			// changes return -1, as do labels not matched by the first case.
			case "Debug device":
			default:
				return -1;
		}
	}
}
