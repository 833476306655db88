package app.device;

import android.os.Build;

import java.util.UUID;

public abstract class DeviceInfo {

    /**
     * Generated when the class loads and not stored here, so a new value appears in each process.
     */
    public static final String installId = UUID.randomUUID().toString();

    private static final String deviceTag = "Device";

    private static final String chromePackage = "com.android.chrome";

    public static final String manufacturer;

    /**
     * The device model.
     */
    public static final String model;

    /**
     * The manufacturer concatenated with the device model, unless the model already starts with it.
     */
    public static final String deviceName;

    static {
        String manufacturerTemp = Build.MANUFACTURER;
        String modelTemp = Build.MODEL;
        String deviceNameTemp;

        // Include manufacturer name only if it's not already part of the model code.
        if (modelTemp.startsWith(manufacturerTemp)) {
            deviceNameTemp = modelTemp;
        }
        else {
            deviceNameTemp = manufacturerTemp +  " " + modelTemp;
        }

        // Use empty string if there is no manufacturer info.
        if (manufacturerTemp == null) {
            manufacturerTemp = "";
        }

        // All three values are trimmed, so surrounding spaces from Build never reach callers.
        manufacturer = manufacturerTemp.trim();
        model = modelTemp.trim();
        deviceName = deviceNameTemp.trim();
    }
}
