/*
 * Stand-in for an absent device-quirk task of the Epson Moverio USB library; like FlushTask and
 * ResetTask it has nothing to do without the native driver.
 */
package com.epson.moverio.library.usb;

public class DeviceQuirkTask extends UsbTask {
    public DeviceQuirkTask(UvcVideoStream stream) {
    }

    @Override
    public void run() {
    }
}
