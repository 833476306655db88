package com.epson.moverio.util;

import android.content.Context;

import com.epson.moverio.system.SystemManager;

public class SystemInfoHolder {

    public SystemManager deviceManager = null;
    public Context context = null;

    public SystemInfoHolder(Context context) {
        this.context = context;
        // A new SystemManager is created for every holder; none is shared between instances.
        deviceManager = new SystemManager(context);
    }
}
