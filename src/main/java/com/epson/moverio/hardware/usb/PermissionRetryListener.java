/*
 * Click handler that asks again for the controller's audio permissions through
 * UsbHidControl2.requestPermissions2 on every click, whichever button fired it.
 */
package com.epson.moverio.hardware.usb;

import android.content.DialogInterface;

public class PermissionRetryListener implements DialogInterface.OnClickListener{
    public final UsbHidControl2 controller;

    public PermissionRetryListener(UsbHidControl2 controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UsbHidControl2.requestPermissions2(controller, UsbHidControl2.getAudioPermissions(controller), 4147);
    }
}
