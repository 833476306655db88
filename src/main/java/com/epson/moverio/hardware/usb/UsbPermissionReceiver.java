/*
 * Handles USB permission results and attach and detach broadcasts for a UsbCdcControl. For a
 * supported device, a permission broadcast initializes the owner's device when permission is held,
 * promotes waiting openedDevices entries and reports the grant or denial to every permission
 * callback. Attach notifies the state callbacks, and detach releases each opened owner before
 * notifying them. A broadcast about an unsupported device is still treated as a detach when the
 * owner no longer holds any device.
 */
package com.epson.moverio.hardware.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.epson.moverio.util.PermissionGrantResultCallback;

import java.util.Map;

/**
* Receives a response permission.
* 
*/
class UsbPermissionReceiver extends BroadcastReceiver {
    
    private final UsbCdcControl owner;
    
    public UsbPermissionReceiver(UsbCdcControl owner) {
        super();
        
        this.owner = owner;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        String action = intent.getAction();
        String requestPermissionType = intent.getStringExtra("request_permission_type");
        // Refreshed first so the support check and the permission test below see the device state
        // after this broadcast.
        UsbCdcControl.updateDevice(owner);
        UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        boolean isHandledDevice = UsbCdcControl.isSupportedDevice(owner, usbDevice);
        
        if(isHandledDevice) {
            if("com.android.example.USB_PERMISSION".equals(action)) {
                Log.d(owner.getTag(owner), "Usb permission check.");
                // A mismatched request type is only logged, and handling continues.
                if(!"usb_cdc".equals(requestPermissionType)) {
                    Log.w(owner.getTag(owner), "This device is usb_cdc. But request permission type is " + requestPermissionType + ".");
                }
                
                if(UsbCdcControl.getDevice(owner) != null && UsbCdcControl.getUsbManager(owner).hasPermission(UsbCdcControl.getDevice(owner))) {
                    if(!UsbCdcControl.initialize(owner)) {
                        Log.e(UsbCdcControl.getTag(owner), "Failure initUsbCdcDevice.");
                    } else {
                        // After a successful initialize, each entry whose second flag is set has
                        // it cleared and its first flag set; entries without the second flag are
                        // left unchanged.
                        for(Map.Entry<Object, Boolean[]> entry : owner.openedDevices.entrySet()) {
                            if(entry.getValue()[1]) {
                                entry.getValue()[0] = true;
                                entry.getValue()[1] = false;
                            }
                        }
                    }
                }
                
                for(Map.Entry<Object, PermissionGrantResultCallback> entry : owner.permissionCallbacks.entrySet()) {
                    // A missing extra counts as denied. Callbacks are told the result even when
                    // initialization failed or no device was present.
                    boolean permissionTrue = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    PermissionGrantResultCallback callback = entry.getValue();

                    if(permissionTrue) {
                        // permitted
                        callback.onPermissionGrantResult("com.android.example.USB_PERMISSION", PackageManager.PERMISSION_GRANTED);
                    } else {
                        // denied
                        callback.onPermissionGrantResult("com.android.example.USB_PERMISSION", PackageManager.PERMISSION_DENIED);
                    }
                }
            } else if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.d(owner.getTag(owner), "Usb device attached.");
                
                for(int i = 0; i < owner.deviceStateCallbacks.size(); i++) {
                    doneUsbAttach(i);
                }
            } else if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Log.d(owner.getTag(owner), "Usb device detached.");
                
                // releaseOwner runs for each opened owner before any onUsbDetached call.
                for(Map.Entry<Object, Boolean[]> entry : owner.openedDevices.entrySet()) {
                    owner.releaseOwner(entry.getKey());
                }
                
                for(int i = 0; i < owner.deviceStateCallbacks.size(); i++) {
                    doneUsbDetach(i);
                }
            }
        } else {
            // For example, a broadcast about an unlisted device that arrives while the listed one
            // is absent releases every opened owner and sends onUsbDetached to every state
            // callback, whatever its action.
            if(UsbCdcControl.getDevice(owner) == null) {
                for(Map.Entry<Object, Boolean[]> entry : owner.openedDevices.entrySet()) {
                    owner.releaseOwner(entry.getKey());
                }
                
                for(int i = 0; i < owner.deviceStateCallbacks.size(); i++) {
                    doneUsbDetach(i);
                }
            }
        }
    }
    
    private void doneUsbAttach(int idx) {
        
        UsbDeviceStateCallback callback = owner.deviceStateCallbacks.get(idx);
        callback.onUsbAttached();
    }
    
    private void doneUsbDetach(int idx) {
        
        UsbDeviceStateCallback callback = owner.deviceStateCallbacks.get(idx);
        callback.onUsbDetached();
    }
}
