/*
 * Reports a fixed SDK name and version, and builds a DeviceInfoProvider that callers reach through
 * deviceManager.
 */
package com.epson.moverio.util;

import android.content.Context;

import com.epson.moverio.system.DeviceInfoProvider;

public class SdkInfo {

    public DeviceInfoProvider deviceManager = null;

    public Context context = null;

    public SdkInfo(Context context) {
        this.context = context;
        deviceManager = new DeviceInfoProvider(context);
    }

    public String getSdkVersion() {
        return String.valueOf("1.2.1");
    }

    public String getSdkName() {
        // Yields BasicFunctionSDK_1.2.1, so its version literal must match the one in
        // getSdkVersion.
        return String.valueOf("BasicFunctionSDK") + "_" + String.valueOf("1.2.1");
    }

}
