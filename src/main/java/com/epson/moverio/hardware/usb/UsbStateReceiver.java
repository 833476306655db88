/*
 * Reacts to USB broadcasts for a UsbHidControl2 controller, but only when
 * UsbHidControl2.checkDevice accepts the intent's device. A permission broadcast connects the
 * device if permission is held, promotes pending clients to active, and then tells every
 * permission callback the result (0 granted, -1 denied). An attach broadcast notifies each
 * listener in order. A detach broadcast releases every client and then notifies each listener.
 * Every broadcast, matching or not, ends with the controller's device being refreshed.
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

public class UsbStateReceiver extends BroadcastReceiver{

    @SuppressWarnings("unused")
    public UsbStateReceiver(UsbHidControl2 controller){
        this.controller = controller;
    }

    public final UsbHidControl2 controller;

    @Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
        String requestPermissionType = intent.getStringExtra("request_permission_type");
        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

        if(UsbHidControl2.checkDevice(controller, usbDevice)){
            if ("com.android.example.USB_PERMISSION".equals(action)){
                // A mismatched request type is only logged, and handling continues as it would for
                // a matching one.
                if(!"usb_hid2".equals(requestPermissionType)){
                    Log.w(UsbHidControl2.getTag(controller),"This device is usb_hid2. But request permission type is " + requestPermissionType + ".");
                }
                try {
                    // The connect is attempted only once permission is held. On success, clients
                    // with the pending flag (element 1) become active (element 0).
                    if(controller.usbManager.hasPermission(usbDevice)){
                        if(!UsbHidControl2.connectDevice(controller)){
                            Log.e(UsbHidControl2.getTag(controller), "Failure initUsbHidDevice.");
                        }else{
                            for(Map.Entry<Object,Boolean[]> entry : UsbHidControl2.clientStates.entrySet()){
                                if(entry.getValue()[1]){
                                    entry.getValue()[0] = true;
                                    entry.getValue()[1] = false;
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // An IOException from connecting is printed and swallowed, so the permission
                    // callbacks below still run.
                    e.printStackTrace();
                }
                for (Map.Entry<Object, PermissionGrantResultCallback> entry : UsbHidControl2.permissionCallbacks.entrySet()) {
                    // The result comes from the broadcast's granted extra, not from whether the
                    // connect succeeded. A missing extra counts as denied.
                    if(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)){
                        entry.getValue().onPermissionGrantResult("com.android.example.USB_PERMISSION", 0);
                    }else{
                        entry.getValue().onPermissionGrantResult("com.android.example.USB_PERMISSION", -1);
                    }
                }
            }else if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)){
                Log.d(UsbHidControl2.getTag(controller), "Usb device attached.");
                for(int i = 0; i < UsbHidControl2.listeners.size(); i++) {
                    UsbHidControl2.listeners.get(i).onUsbAttached();
                }
            }else if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)){
                Log.d(UsbHidControl2.getTag(controller), "Usb device detached.");
                // releaseClient runs for every client before any listener's onUsbDetached is
                // called.
                for(Map.Entry<Object,Boolean[]> entry : UsbHidControl2.clientStates.entrySet()){
                    controller.releaseClient(entry.getKey());
                }
                for(int i = 0; i < UsbHidControl2.listeners.size(); i++) {
                    UsbHidControl2.listeners.get(i).onUsbDetached();
                }
            }
        }
        // Runs after every broadcast this receiver gets, including ones for devices that
        // checkDevice rejected.
        UsbHidControl2.refreshDevice(controller);
    }
}
