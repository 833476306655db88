package com.epson.moverio.test.utility;

import android.content.Context;

import com.epson.moverio.hardware.usb.UsbCdcControl;
import com.epson.moverio.system.DeviceInfoProvider;

public class UsbCdcControlDummy {

    public DeviceInfoProvider systemManager = null;

    public Context context = null;

    public UsbCdcControl usbCdcController = null;

    /**
     * Each instance builds its own DeviceInfoProvider and uses its primary device as the controller for
     * commands.
     */
    public UsbCdcControlDummy(Context context) {
        this.context = context;
        systemManager = new DeviceInfoProvider(context);
        usbCdcController = systemManager.getPrimaryDevice();
    }

    /**
     * The command is passed on unchanged and the controller's reply is returned as is.
     */
    public String sendUsbCdcCommand(String command){
        return usbCdcController.sendCommand(command);
    }
}
