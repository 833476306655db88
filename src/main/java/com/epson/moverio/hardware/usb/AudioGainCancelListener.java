/*
 * Click handler for a dialog button that reports a refusal. For each of the controller's audio
 * permissions, it calls every registered permission callback with result -1, so each callback
 * hears one denial per permission. The dialog and button arguments are not used.
 */
package com.epson.moverio.hardware.usb;

import android.content.DialogInterface;
import android.util.Log;

import com.epson.moverio.util.PermissionGrantResultCallback;

import java.util.Map;

public class AudioGainCancelListener implements DialogInterface.OnClickListener{
    public final UsbHidControl2 controller;

    public AudioGainCancelListener(UsbHidControl2 controller){
        this.controller = controller;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        Log.w(UsbHidControl2.getTag(controller),"Cancel audio gain control...");
        String[] permissions = UsbHidControl2.getAudioPermissions(controller);
        for(String permission : permissions){
            for(Map.Entry<Object,PermissionGrantResultCallback> entry : UsbHidControl2.permissionCallbacks.entrySet()){
                entry.getValue().onPermissionGrantResult(permission, -1);
            }
        }
    }
}
