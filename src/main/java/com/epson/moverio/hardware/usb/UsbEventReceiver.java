/*
 * Handles the permission-result, attach and detach broadcasts for a UsbHidControl, acting only
 * when the intent's device passes checkSupportedDevice. When permission is held, it initializes
 * the device for the intent's sensor type, starts the other sensors recorded in the control's
 * sensor-state map, and promotes pending owners to opened. It then reports the result to every
 * permission callback. Attach and detach are forwarded to the device-state callbacks, with every
 * owner closed first on detach, and every intent ends with the control rescanning for its device.
 */
package com.epson.moverio.hardware.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.epson.moverio.util.PermissionGrantResultCallback;

import java.io.IOException;
import java.util.Map;

public class UsbEventReceiver extends BroadcastReceiver {
  public final UsbHidControl hidDevice;

  public UsbEventReceiver(UsbHidControl hidDevice) {
    super();
    this.hidDevice = hidDevice;
  }

  /**
   * USBのパーミッション結果と接続状態の変化を処理する
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // A missing sensor_type extra gives sensor type 0.
    int sensorType = intent.getIntExtra("sensor_type", 0);
    String reqType = intent.getStringExtra("request_permission_type");
    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

    if (UsbHidControl.checkSupportedDevice(this.hidDevice, device)) { // 対応デバイスのみ処理
      if ("com.android.example.USB_PERMISSION".equals(action)) {
        // A mismatched request type is only logged; processing continues.
        if (!"usb_hid".equals(reqType)) {
          Log.w(UsbHidControl.getTag(this.hidDevice),
            "This device is usb_hid. But request permission type is " + reqType + ".");
        }

        try {
          // Initialization runs only once permission is held; the granted flag itself is read
          // only when reporting to callbacks.
          if (this.hidDevice.usbManager.hasPermission(device)) {
            if (!UsbHidControl.initDevice(this.hidDevice, sensorType)) { // initUsbHidDevice
              Log.e(UsbHidControl.getTag(this.hidDevice), "Failure initUsbHidDevice.");
            } else {
              // 未使用のセンサーの取り出し
              UsbHidControl.getSensorStates(this.hidDevice).remove(sensorType);
              // 使用中のセンサーをデバイスで起動
              for (Map.Entry s : UsbHidControl.getSensorStates(this.hidDevice).entrySet()) {
                if (hidDevice.startSensorHid((int) s.getKey()) < 0) {
                  Log.w(UsbHidControl.getTag(this.hidDevice), "Execution of initUsbHidDevice was successful. But execution of startSensorHid was failure.");
                }
              }
              // 未使用のセンサーの削除
              UsbHidControl.getSensorStates(this.hidDevice).clear();

              // パーミッション要求中のオーナーを許可済みにする
              for (Map.Entry<Object, Boolean[]> owner : UsbHidControl.users.entrySet()) {
                // Only owners marked pending become opened; owners already opened or merely
                // registered are left unchanged.
                if (owner.getValue()[1]) {
                  owner.getValue()[0] = true;
                  owner.getValue()[1] = false;
                }
              }
            }
          }
        } catch (IOException e) {
          e.printStackTrace();
        }

        // 登録されているPermissionGrantResultCallbackにresultを返す
        for (Map.Entry<Object, PermissionGrantResultCallback> cb : UsbHidControl.permissionCallbacks.entrySet()) {
          // Callbacks run even when initialization failed or permission is missing. The grant
          // extra defaults to false, so result is 0 when it is true and -1 otherwise.
          boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);

          // EXTRA_PERMISSION_GRANTEDを変換
          int result = 0;
          if (granted) {
            result = 0;
          } else {
            result = -1;
          }

          cb.getValue().onPermissionGrantResult("com.android.example.USB_PERMISSION", result);
        }
      } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {     // usbの挿入イベント
        Log.d(UsbHidControl.getTag(this.hidDevice), "Usb device attached.");

        // 登録されているUsbDeviceStateCallbackにattachedを返す
        for (int i = 0; i < UsbHidControl.deviceStateCallbacks.size(); i++) {
          UsbHidControl.deviceStateCallbacks.get(i).onUsbAttached();
        }

      } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {     // usbの取り外しイベント
        Log.d(UsbHidControl.getTag(this.hidDevice), "Usb device detached.");

        // 各オーナーのcloseを呼ぶ
        for (Map.Entry<Object, Boolean[]> owner : UsbHidControl.users.entrySet()) {
          // Every owner is closed before the callbacks hear of the detach.
          this.hidDevice.closeDevice(owner.getKey());
        }

        // 登録されているUsbDeviceStateCallbackにdetachedを返す
        for (int i = 0; i < UsbHidControl.deviceStateCallbacks.size(); i++) {
          UsbHidControl.deviceStateCallbacks.get(i).onUsbDetached();
        }
      }
    }

    // Runs for every intent, including those for unsupported devices, so the control's device
    // reference follows attaches and detaches.
    UsbHidControl.updateDevice(this.hidDevice); // デバイスを更新
  }
}
