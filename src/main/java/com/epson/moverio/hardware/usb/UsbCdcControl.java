/*
 * Finds the first attached USB device that matches an entry in CdcDeviceProperty, opens it as a
 * USB CDC serial link and exchanges newline-terminated text commands with it. An owner calls
 * register() to set up the broadcast receiver, then open(), which either initializes at once or
 * requests permission. initialize() opens the connection, picks the bulk endpoints, sends the line
 * coding and creates the single-thread executor that sendCommand() submits its ResponseReader to.
 * Per-owner open state, permission callbacks and device-state callbacks live in static maps shared
 * by every instance, while the connection, endpoints and executor belong to one instance. The
 * connection is torn down only when no owner in the shared map is still marked opened.
 */
package com.epson.moverio.hardware.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.epson.moverio.util.PermissionGrantResultCallback;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class UsbCdcControl {
    /**
     * Filled by the static initializer with a {false, false} pair for every CdcControlType
     * constant.
     */
    @Deprecated
    public static HashMap<UsbCdcControl.CdcControlType, Boolean[]> controlTypeStates = new HashMap<>();

    /**
     * オーナーごとの状態. [0]: オープン済み, [1]: パーミッション要求中
     */
    public static HashMap<Object, Boolean[]> openedDevices;
    /**
     * The static initializer leaves this null and the first constructor creates it.
     * addDeviceStateCallback rejects duplicates, and the close() of the last owner empties it.
     */
    public static ArrayList<UsbDeviceStateCallback> deviceStateCallbacks;
    /**
     * Keyed by owner; registerPermissionCallback keeps only the first callback registered for each
     * owner.
     */
    public static HashMap<Object, PermissionGrantResultCallback> permissionCallbacks;
    public final String tag = "d";
    public UsbManager usbManager = null;
    public UsbDevice usbDevice = null;
    public UsbDeviceConnection deviceConnection = null;
    public UsbEndpoint bulkInEndpoint = null;
    public UsbEndpoint bulkOutEndpoint = null;
    /**
     * Created by initialize() and shut down by releaseOwner(). Because it has a single thread,
     * submitted response reads run one at a time.
     */
    public ExecutorService executor = null;
    /**
     * Future of the ResponseReader submitted for the command in progress; sendCommand() waits on
     * it for the reply.
     */
    public Future<String> pendingResponse = null;
    public UsbCdcControl.ResponseReader responseReader = null;
    public BroadcastReceiver usbReceiver = null;
    /**
     * register() checks this together with usbReceiver to detect a receiver it has already
     * registered.
     */
    public WeakReference<BroadcastReceiver> usbReceiverRef = null;
    public Context context;

    static {
        // すべての制御タイプを未使用状態で初期化しておく.
        for (UsbCdcControl.CdcControlType type : UsbCdcControl.CdcControlType.values()) {
            Boolean[] state = {false, false};
            UsbCdcControl.controlTypeStates.put(type, state);
        }

        UsbCdcControl.openedDevices = null;
        UsbCdcControl.openedDevices = new HashMap();
        UsbCdcControl.deviceStateCallbacks = null;
        UsbCdcControl.permissionCallbacks = null;
        UsbCdcControl.permissionCallbacks = new HashMap();
    }

    /**
     * Looks up a device at once, so getDeviceName() works before open(). The single ResponseReader
     * is reused for every command.
     */
    public UsbCdcControl(Context context) {
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (deviceStateCallbacks == null) {
            deviceStateCallbacks = new ArrayList<>();
        }

        findDevice();

        responseReader = new ResponseReader();
    }

    /**
     * Static accessors let the inner ResponseReader and code outside the class reach instance
     * state.
     */
    public static UsbDeviceConnection getConnection(UsbCdcControl control) {
        return control.deviceConnection;
    }

    public static UsbEndpoint getBulkInEndpoint(UsbCdcControl control) {
        return control.bulkInEndpoint;
    }

    public static String getTag(UsbCdcControl control) {
        return control.tag;
    }

    public static UsbDevice getDevice(UsbCdcControl control) {
        return control.usbDevice;
    }

    public static UsbManager getUsbManager(UsbCdcControl control) {
        return control.usbManager;
    }

    public static boolean initialize(UsbCdcControl control) {
        return control.initialize();
    }

    /**
     * Compares the current device against every CdcDeviceProperty entry, and the last matching
     * entry supplies the name. Returns null when no entry matches.
     */
    public String getDeviceName() {
        if (usbDevice == null) {
            Log.e(tag, "Not found USB Device.");
            return "Unknown";
        }

        String deviceName = null;
        for (UsbCdcControl.CdcDeviceProperty p : UsbCdcControl.CdcDeviceProperty.values()) {
            if (p.vendorId == usbDevice.getVendorId() && p.productId == usbDevice.getProductId()) {
                deviceName = p.displayName;
            }
        }

        return deviceName;
    }

    @Override
    public void finalize() throws Throwable {
        try {
            super.finalize();

        } finally {
            // The keys are copied first because close() removes entries from openedDevices while
            // this loop runs. Every owner in the shared map is closed, not only those opened
            // through this instance.
            for (Object key : new ArrayList<>(UsbCdcControl.openedDevices.keySet())) {
                close(key);
            }
        }
    }

    /**
     * Owners are compared by identity, so a different object whose equals() matches a key reads as
     * not opened.
     */
    public boolean isOpened(Object owner) {
        for (Map.Entry<Object, Boolean[]> user : UsbCdcControl.openedDevices.entrySet()) {
            if (user.getKey() == owner) {
                return user.getValue()[0];
            }
        }

        return false;
    }

    public void open(Object owner) throws IOException {

        Log.d(tag, "openUsbCdcDevice2()");

        // ACTION_USB_PERMISSIONに動的にUSB_CDCに関する情報を設定する.

        Intent intent = new Intent("com.android.example.USB_PERMISSION");
        // Restricting the package keeps the broadcast inside this app. The action is the same one
        // the filter in register() listens for.
        intent.setPackage(context.getPackageName());
        intent.putExtra("request_permission_type", "usb_cdc");
        // for android 12(API 31) or later
        int flags = 0;
        // From Android 12 a PendingIntent must declare its mutability. It is made mutable so the
        // system can add the device and grant-result extras when it fires the broadcast.
        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S) {
            flags = flags | PendingIntent.FLAG_MUTABLE;
        }

        PendingIntent permission_intent =
                PendingIntent.getBroadcast(context, 0, intent, flags);

        // Only an owner already marked opened is rejected. An owner left pending ({false, true})
        // may call open() again and will re-request permission.
        if (UsbCdcControl.openedDevices.get(owner) != null && UsbCdcControl.openedDevices.get(owner)[0]) {
            Log.w(tag, "Already opened. " + owner.toString());
            throw new IOException("Already opened. " + owner.toString());
        }

        // Rescans so that a device plugged in after construction is picked up.
        findDevice();

        if (usbDevice == null) {
            Log.w(tag, "Moverio not found.");
            throw new IOException("Moverio not found.");
        }

        if (usbManager.hasPermission(usbDevice)) {  // すでにpermissionがあるなら, init
            if (initialize()) {
                UsbCdcControl.openedDevices.put(owner, new Boolean[]{true, false});
            } else {
                throw new IOException("Initialize failed.");
            }
        } else {  // ない場合はpermissionを要求
            // The grant arrives later as a broadcast, so the owner stays pending rather than
            // opened until the receiver handles it.
            usbManager.requestPermission(usbDevice, permission_intent);
            // これによりusbReceiverのonReceiveが呼ばれる
            UsbCdcControl.openedDevices.put(owner, new Boolean[]{false, true});
        }
    }

    /**
     * releaseOwner() runs first and frees the hardware only if no owner is still opened; then the
     * owner's entry is removed. The receiver and the device-state callbacks survive while any
     * entry remains, including owners that are only registered or pending. permissionCallbacks is
     * not touched here.
     */
    public void close(Object owner) {
        this.releaseOwner(owner);
        UsbCdcControl.openedDevices.remove(owner);

        if (!UsbCdcControl.openedDevices.isEmpty()) {
            Log.d(tag, "It ended normally. However UsbCdcControl is still in use.");
            return;
        }

        if (this.usbReceiver != null) {
            context.unregisterReceiver(this.usbReceiver);
            this.usbReceiver = null;
        }

        // 登録されているUsbDeviceStateCallbackをすべて削除
        for (int i = UsbCdcControl.deviceStateCallbacks.size() - 1; i >= 0; i--) {
            // Each pass removes exactly one entry, so the list is empty when the loop ends. For
            // example, with three callbacks i runs 2, 1, 0 while the size drops 3, 2, 1, 0.
            UsbDeviceStateCallback usbDeviceStateCallback = UsbCdcControl.deviceStateCallbacks.get(i);
            for (int j = 0; j < UsbCdcControl.deviceStateCallbacks.size(); j++) {
                if (UsbCdcControl.deviceStateCallbacks.get(j).equals(usbDeviceStateCallback)) {
                    UsbCdcControl.deviceStateCallbacks.remove(j);
                    break;
                }
            }
        }
    }

    /**
     * Records the owner as neither opened nor pending, replacing any state it had. The receiver is
     * registered at most once per instance and listens for the permission action that open()
     * requests.
     */
    public void register(Object owner) {
        UsbCdcControl.openedDevices.put(owner, new Boolean[]{false, false});
        if (this.usbReceiver != null && this.usbReceiverRef.get() != null) {
            Log.w(tag, "Already register usb receiver.");
        } else {
            IntentFilter intentFilter = new IntentFilter("com.android.example.USB_PERMISSION");
            intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
            intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
            this.usbReceiver = new UsbPermissionReceiver(this);
            // On API 33 and later the receiver is registered as not exported, so broadcasts from
            // other apps do not reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this.usbReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this.usbReceiver, intentFilter);
            }
            this.usbReceiverRef = new WeakReference(this.usbReceiver);
        }
    }

    public void unregisterPermissionCallback(Object owner) {
            UsbCdcControl.permissionCallbacks.remove(owner);
    }

    /**
     * Enum order sets the priority: every attached device is checked against one property before
     * the next property is tried. If two supported devices are attached, the one whose entry comes
     * first in CdcDeviceProperty wins, and usbDevice is null when none match.
     */
    public final void findDevice() {
        HashMap<String, UsbDevice> deviceList = this.usbManager.getDeviceList();
        Iterator<UsbDevice> iterator = deviceList.values().iterator();

        this.usbDevice = null;

        loop:
        for (UsbCdcControl.CdcDeviceProperty p : UsbCdcControl.CdcDeviceProperty.values()) {
            UsbDevice d;
            // This inner loop drains the iterator, which is why a fresh iterator is taken before
            // the next property is tried.
            while (iterator.hasNext()) {
                d = iterator.next();
                if (p.vendorId == d.getVendorId() && p.productId == d.getProductId()) {
                    this.usbDevice = d;
                    break loop;  // 見つかった
                }
            }

            //見つからなかった場合, 次のプロパティで先頭から検索
            iterator = deviceList.values().iterator();
        }
    }

    public static void updateDevice(UsbCdcControl control) {
        control.findDevice();
    }

    /**
     * すべてのオーナーがclose()をしているかどうかを確認して, UsbCdcを解放する.
     */
    public void releaseOwner(Object owner) {
        Log.d(tag, "closeUsbCdcDevice2(" + owner.getClass().getName() + ")");

        // The owner is marked closed before the scan so that it does not count itself. An owner
        // not yet in the map gets added.
        UsbCdcControl.openedDevices.put(owner, new Boolean[]{false, false});

        for (Map.Entry<Object, Boolean[]> entry : UsbCdcControl.openedDevices.entrySet()) {

            Boolean[] state = entry.getValue();

            // Any other owner still marked opened keeps the connection alive. Owners that are only
            // pending or registered do not.
            if (state[0]) {
                Log.d(tag, "It ended normally. However UsbCdcControl is still in use.");
                return;
            }
        }

        if (this.executor != null && !this.executor.isShutdown()) {
            this.executor.shutdown();
        }

        // After this, sendCommand() returns null until initialize() runs again, because the
        // connection and endpoints are null.
        this.executor = null;
        this.pendingResponse = null;
        this.bulkInEndpoint = null;
        this.bulkOutEndpoint = null;
        this.usbDevice = null;

        if (this.deviceConnection != null) {
            this.deviceConnection.close();
            this.deviceConnection = null;
        }
    }

    public void registerPermissionCallback(Object owner, PermissionGrantResultCallback callback) {
        if (callback == null) {
            Log.w(tag, "Cannot register PermissionGrantResultCallback. This is null.");
            return;
        }

        if (UsbCdcControl.permissionCallbacks.containsKey(owner)) {
            Log.w(tag, "Already register PermissionGrantResultCallback.");
            return;
        }

        UsbCdcControl.permissionCallbacks.put(owner, callback);
    }

    public static boolean isSupportedDevice(UsbCdcControl control, UsbDevice device) {
        return control.isSupportedDevice(device);
    }

    /**
     * Returns true only when the callback was actually added.
     */
    public boolean addDeviceStateCallback(UsbDeviceStateCallback callback) {
        if (callback == null) {
            Log.w(tag, "Cannot register UsbDeviceStateCallback. This is null.");
            return false;
        } else if (UsbCdcControl.deviceStateCallbacks.contains(callback)) {
            Log.w(tag, "Already register UsbDeviceStateCallback.");
            return false;
        } else {
            UsbCdcControl.deviceStateCallbacks.add(callback);
            return true;
        }
    }

    /**
     * 接続中のデバイスが、サポートタイプか否かを返す
     */
    public boolean isDevicePresent() {
        // Rescans and overwrites usbDevice, so calling this can change which device a later
        // initialize() opens.
        findDevice();
        return (this.usbDevice != null);
    }

    public final boolean isSupportedDevice(UsbDevice device) {
        if (device == null) {
            return false;
        }

        boolean isSupported = false;
        for (UsbCdcControl.CdcDeviceProperty p : UsbCdcControl.CdcDeviceProperty.values()) {
            if (p.vendorId == device.getVendorId() && p.productId == device.getProductId()) {
                isSupported = true;
            }
        }

        return isSupported;
    }

    /**
     * Needs usbDevice to be set and USB permission to be granted, since openDevice returns null
     * without permission. Returns false on either failure.
     */
    public final boolean initialize() {

        if (this.usbDevice == null || this.usbManager == null) {
            Log.e(tag, "Not found USB Device or Manager.");
            return false;
        }

        // The previous executor and connection are dropped first, so calling initialize() again
        // does not leave the old ones open.
        if (this.executor != null && !this.executor.isShutdown()) {
            this.executor.shutdown();
        }
        if (this.deviceConnection != null) {
            this.deviceConnection.close();
        }
        this.deviceConnection = this.usbManager.openDevice(this.usbDevice);  // ACTION_USB_PERMISSIONが無い場合NG

        if (this.deviceConnection == null) {
            Log.e(tag, "Could not connect UsbCdcDevice.");
            return false;
        }

        // バルク転送用のusbEndpointを取得
        for (int i = 0; i < this.usbDevice.getInterfaceCount(); i++) {
            UsbInterface usbInterface = this.usbDevice.getInterface(i);

            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint usbEndpoint = usbInterface.getEndpoint(j);
                switch (usbEndpoint.getType()) {
                    case UsbConstants.USB_ENDPOINT_XFER_BULK:
                        if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                            this.bulkInEndpoint = usbEndpoint;
                        } else {
                            this.bulkOutEndpoint = usbEndpoint;
                        }
                        break;
                    case UsbConstants.USB_ENDPOINT_XFER_CONTROL:
                    case UsbConstants.USB_ENDPOINT_XFER_INT:
                    case UsbConstants.USB_ENDPOINT_XFER_ISOC:
                        break;
                    default:
                        Log.e(tag, "Unknown.....");
                        break;
                }
            }
        }

        // control transfer
        int baudRate = -1;
        // Sent as the value argument of the control transfer below.
        int controlSignal = 1;
        if (this.usbDevice == null) {
            Log.e(tag, "Not found USB Device.");
        } else {
            // baudRate stays -1 only if the device matches no entry; every current entry uses
            // 9600.
            for (UsbCdcControl.CdcDeviceProperty p : UsbCdcControl.CdcDeviceProperty.values()) {
                if (p.vendorId == usbDevice.getVendorId() && p.productId == usbDevice.getProductId()) {
                    baudRate = p.baudRate;
                }
            }
        }

        // Worked example: 9600 is 0x2580, so the first four bytes are 0x80, 0x25, 0x00 and 0x00.
        byte[] lineCoding = new byte[]{  // 先頭4バイトはボーレート(リトルエンディアン)
                (byte) (baudRate & 0xFF),         // <0>
                (byte) ((baudRate >> 8) & 0xFF),     // <1>
                (byte) ((baudRate >> 16) & 0xFF),  // <2>
                (byte) ((baudRate >> 24) & 0xFF), // <3>
                (byte) 0x00,                      // <4> stop bits
                (byte) 0x00,                      // <5> parity
                (byte) 0x08                       // <6> data bits
        };
        int controlLength = 0x0007;  // lineCodingのサイズ. 7固定.
        int timeout = 5000;          // control transferのタイムアウト (5秒でタイムアウト)
        // Class request addressed to interface index 0, carrying the 7-byte lineCoding as its
        // payload.
        this.deviceConnection.controlTransfer(0x21, 34, controlSignal, 0, lineCoding, controlLength, timeout);

        // レスポンスを受け取るための準備
        this.executor = Executors.newSingleThreadExecutor();

        return true;
    }

    /**
     * Synchronized so that only one command per instance is in flight, keeping the shared
     * responseReader terminator and pendingResponse from being replaced mid-exchange. Returns the
     * trimmed reply, or null on any failure.
     */
    public synchronized String sendCommand(String command) {
        String sendData = command + "\n";

        Log.d(tag, "sendUsbCdcCommand():" + sendData);

        String res = null;

        // 接続またはエンドポイントがない場合は送信しない
        if (this.deviceConnection == null ||
                this.bulkOutEndpoint == null ||
                this.bulkInEndpoint == null) {
            Log.e(tag, "Not found UsbCdcEndpoint");
            return res;
        }

        // responseを読み取るスレッドを起動
        this.pendingResponse = this.executor.submit(this.responseReader); // レスポンスを受け取る

        // getBytes() uses the platform default charset.
        int sendSize = sendData.getBytes().length;
        byte[] sendBuffer = new byte[sendSize];
        System.arraycopy(sendData.getBytes(), 0, sendBuffer, 0, sendSize);

        // 送信用エンドポイントを持つusbInterfaceを探す
        UsbInterface usbInterface = null;
        UsbEndpoint usbEndpoint = this.bulkOutEndpoint;
        search:
        for (int i = 0; i < this.usbDevice.getInterfaceCount(); i++) {
            UsbInterface candidate = this.usbDevice.getInterface(i);
            for (int j = 0; j < candidate.getEndpointCount(); j++) {
                if (candidate.getEndpoint(j).getAddress() == usbEndpoint.getAddress()) {
                    usbInterface = candidate;
                    break search;
                }
            }
        }

        // If the claim fails nothing is sent, although the reader queued above still runs.
        if (usbInterface == null || !this.deviceConnection.claimInterface(usbInterface, false)) {
            Log.e(tag, "Could not claim usbInterface.");
            return res;
        }

        Log.d(tag, "########### cdc start:" + command + " ############");

        // The device echoes the command, and this text lets the reader tell that echo from the
        // actual reply.
        this.responseReader.setTerminator(command);  // エコーされたコマンドを判別するために設定

        // リクエスト送信
        int length = this.deviceConnection.bulkTransfer(this.bulkOutEndpoint, sendBuffer, sendSize, this.bulkOutEndpoint.getInterval() > 0 ? this.bulkOutEndpoint.getInterval() : 5000);
        if (length < 0) {
            Log.e(tag, "Failed to send command.(" + length + ")");

        } else {  // 送信成功
            try {
                // ここで結果を待つ
                res = this.pendingResponse.get(750, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                e.printStackTrace();
            }
        }

        try {
            // 機種ごとに待機時間を切り替える
            String model = this.getDeviceName();
            // The pause before the interface is released depends on the model: 100 ms for BT-40
            // and BT-45C, 16 ms otherwise.
            long sleepTime = 0;
            switch (model) {
                case "BT-35E":
                case "BT-30C":
                    sleepTime = 16;
                    break;
                case "BT-40":
                    sleepTime = 100;
                    break;
                case "BT-45C":
                    sleepTime = 100;
                    break;
                default:
                    sleepTime = 16;
                    break;
            }

            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Reached whether the send succeeded or failed, so a claimed interface is always released.
        this.deviceConnection.releaseInterface(usbInterface);

        Log.d(tag, "########### cdc end:" + res + " ############");

        return res;
    }

    public enum CdcControlType {
        USB_CDC_CONTROL_TYPE_DEVICE_STATE(3, "device state"),
        USB_CDC_CONTROL_TYPE_SENSOR(2, "sensor"),
        USB_CDC_CONTROL_TYPE_DISPLAY(1, "display"),
        USB_CDC_CONTROL_TYPE_AUDIO(0, "audio");

        /**
         * The arguments are not stored; the constants serve only as keys of controlTypeStates.
         */
        CdcControlType(int i, String s) {
        }
    }

    /**
     * Declaration order is the search priority used by findDevice(). The first constructor
     * argument is not stored.
     */
    public enum CdcDeviceProperty {
        USB_CDC_PROPERTY_BT35E(0, 0x0483, 0x5750, "BT-35E", 9600),
        USB_CDC_PROPERTY_BT30C(1, 0x04B8, 0x0C0C, "BT-30C", 9600),
        USB_CDC_PROPERTY_BT40(2, 0x04B8, 0x0D12, "BT-40", 9600),
        USB_CDC_PROPERTY_BT45C(3, 0x04B8, 0x0C0E, "BT-45C", 9600),
        USB_CDC_PROPERTY_DEBUG(4, 0x04B8, 0x0C0F, "Debug device", 9600);

        public int vendorId;
        public int productId;
        public String displayName;
        public int baudRate;

        CdcDeviceProperty(int type, int vendorId, int productId, String displayName, int baudRate) {
            this.vendorId = vendorId;
            this.productId = productId;
            this.displayName = displayName;
            this.baudRate = baudRate;
        }
    }

    /**
     * Runs on the executor thread and returns the reply to one command, or null.
     */
    public class ResponseReader implements Callable {
        public String terminator;

        ResponseReader() {
            this.terminator = "";
        }

        void setTerminator(String s) {
            this.terminator = s;
        }

        @Override
        public Object call() {
            // Fields are read through the outer instance at run time, so a connection already
            // released by releaseOwner() ends the read here with null.
            if (UsbCdcControl.getConnection(UsbCdcControl.this) == null || UsbCdcControl.getBulkInEndpoint(UsbCdcControl.this) == null) {
                Log.e(UsbCdcControl.getTag(UsbCdcControl.this), "Not found UsbCdcDeviceConnection");
                return null;
            }

            int length;
            byte[] readBuffer;

            // Makes up to three reads of 256 bytes with a 250 ms timeout each; a negative length
            // (timeout or error) just moves on to the next attempt.
            for (int i = 0; i < 3; ++i) { // 1回失敗しても3回まで繰り返す
                // read
                readBuffer = new byte[256];
                length = UsbCdcControl.getConnection(UsbCdcControl.this).bulkTransfer(UsbCdcControl.getBulkInEndpoint(UsbCdcControl.this), readBuffer, readBuffer.length, 250);

                if (length >= 0) {
                    String response = new String(readBuffer).substring(0, length);
                    // 結果を示す文字列がなく, コマンドのエコーのみであれば次を読み込む.
                    if (!response.contains("OK") &&
                            !response.contains("NG 0") &&
                            !response.contains("NG 1") &&
                            !response.contains("NG 2") &&
                            !response.contains("NG 3") &&
                            !response.contains("NG 4") &&
                            !response.contains(":") &&
                            !response.contains("Invalid command") &&
                            response.contains(this.terminator)) {
                        if (i == 2) {  // 最後まで読み取れない場合はタイムアウトとする.
                            Log.w(UsbCdcControl.getTag(UsbCdcControl.this), "bulkTransfer is timeout...");
                        }

                        continue;
                    }

                    // Only a read that is exactly one newline is skipped; each skipped read uses
                    // up one of the three attempts.
                    if (response.equals("\n")) {  // 改行のみの応答は読み飛ばす
                        continue;
                    }

                    return response.trim();  // 最後の'\n'を取り除く

                } else if (i == 2) {
                    Log.w(UsbCdcControl.getTag(UsbCdcControl.this), "bulkTransfer is timeout...");
                }
            }

            return null;  // 3回繰り返したが, bulkTransferがタイムアウト
        }
    }
}
