package com.epson.moverio.test.utility;

import android.content.Context;

import com.epson.moverio.hardware.usb.UsbCdcController;
import com.epson.moverio.system.SystemManager;

public class UsbCdcControlDummy {

    public SystemManager systemManager = null;

    public Context context = null;

    public UsbCdcController usbCdcController = null;

    /**
     * Each instance builds its own SystemManager and uses its primary device as the controller for
     * commands.
     */
    public UsbCdcControlDummy(Context context) {
        this.context = context;
        systemManager = new SystemManager(context);
        usbCdcController = systemManager.getPrimaryDevice();
    }

    /**
     * The command is passed on unchanged and the controller's reply is returned as is.
     */
    public String sendUsbCdcCommand(String command){
        return usbCdcController.sendCommand(command);
    }
}
