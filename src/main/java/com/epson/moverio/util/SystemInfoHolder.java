package com.epson.moverio.util;

import android.content.Context;

import com.epson.moverio.system.DeviceInfoProvider;

public class SystemInfoHolder {

    public DeviceInfoProvider deviceManager = null;
    public Context context = null;

    public SystemInfoHolder(Context context) {
        this.context = context;
        // A new DeviceInfoProvider is created for every holder; none is shared between instances.
        deviceManager = new DeviceInfoProvider(context);
    }
}
