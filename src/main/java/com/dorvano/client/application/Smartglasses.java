/*
 * Lists known smartglasses models, each tied to the device name string it reports and a set of
 * capability options that the constructor flattens into public boolean fields. get() matches the
 * current device name from DeviceInfo against each entry's name, ignoring case; callers then read
 * the boolean fields and never see the options themselves. Most options switch a field on, while
 * NO_BARCODE and NO_ZOOM switch barcode scanning and zoom off, so both of those default to
 * supported.
 */
package com.dorvano.client.application;

import app.device.DeviceInfo;
import com.syvonia.jfkit.data.Strings;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.EnumSet;

public enum Smartglasses
{
// Enumeration values.
//----------------------------------------------------------------------------------------------

    EPSON_BOIC400("EPSON EMBT4", Options.DETACHABLE, Options.NO_ZOOM, Options.PORTRAIT,
        Options.SEETHROUGH),
    EPSON_BT200("EPSON embt2", Options.NO_BARCODE, Options.NO_ZOOM, Options.SEETHROUGH),
    EPSON_BT2000("EPSON bt2pro", Options.FOCUSABLE, Options.NO_BARCODE, Options.NO_ZOOM,
        Options.SEETHROUGH),
    EPSON_BT300("EPSON embt3c", Options.NO_BARCODE, Options.NO_ZOOM, Options.SEETHROUGH),
    EPSON_BT350("EPSON embt3s", Options.NO_BARCODE, Options.NO_ZOOM, Options.SEETHROUGH),

    GOOGLE_ENT_ED2("Google Glass Enterprise Edition 2", Options.FOCUSABLE),

    ODG_R7("Osterhout_Design_Group R7-W", Options.AR_READY, Options.SEETHROUGH),

    REALWEAR_HMT_1_A("RealWear inc. T1100G", Options.AR_READY, Options.TOUCHLESS,
        Options.WEARML_READY),
    REALWEAR_HMT_1_B("RealWear inc. T1200G", Options.AR_READY, Options.TOUCHLESS,
        Options.WEARML_READY),
    REALWEAR_HMT_1Z1("RealWear inc. T1100Z", Options.AR_READY, Options.TOUCHLESS,
        Options.WEARML_READY),

    REALWEAR_NAVIGATOR_500("RealWear inc. T21G", Options.AR_READY, Options.TOUCHLESS,
            Options.WEARML_READY),

    /**
     * The matched name is a chipset string, so any device reporting exactly this text, ignoring
     * case, maps to this entry.
     */
    THIRDEYE_SDM710("QUALCOMM SDM710 for arm64", Options.SEETHROUGH, Options.TOUCHLESS),

    VUZIX_M100("Vuzix M100", Options.FOCUSABLE, Options.TOUCHLESS),
    VUZIX_M300("Vuzix M300", Options.FOCUSABLE, Options.TOUCHLESS),
    VUZIX_M400("vuzix Vuzix M400", Options.AR_READY, Options.FOCUSABLE, Options.TOUCHLESS),
    VUZIX_M4000("vuzix Vuzix M4000", Options.AR_READY, Options.FOCUSABLE, Options.SEETHROUGH,
        Options.TOUCHLESS);

// Private enumerations.
//----------------------------------------------------------------------------------------------

    private enum Options
    {
        /**
         * Options are read only inside the constructors; outside code sees just the derived
         * boolean fields.
         */
        AR_READY,
        DETACHABLE,
        FOCUSABLE,
        NO_BARCODE,
        NO_ZOOM,
        PORTRAIT,
        SEETHROUGH,
        TOUCHLESS,
        WEARML_READY,
        WORKFLOWS_READY,
    }

// Public class methods.
//----------------------------------------------------------------------------------------------

    public static Smartglasses get(String deviceName)
    {
        // Null or empty names return null without scanning. Otherwise an entry whose deviceName
        // equals the argument ignoring case is sought, so for example "epson EMBT2" matches
        // EPSON_BT200. The listed names differ even ignoring case, so at most one entry can match.
        return Strings.isNullOrEmptyString(deviceName) ? null :
            Utilities.seekEnumValue(values(), value -> value.deviceName.equalsIgnoreCase(deviceName));
    }

    public static Smartglasses get()
    {
        // Reads the shared DeviceInfo.deviceName at call time, so the result follows whatever
        // value it holds then.
        String deviceName = DeviceInfo.deviceName;

        return get(deviceName);
    }

// Private instance constructor.
//----------------------------------------------------------------------------------------------

    private Smartglasses(String deviceName, Options... options)
    {
        // The varargs become an EnumSet, so each field below comes from a single contains check
        // and a repeated option has no extra effect.
        this(deviceName, Utilities.newEnumSet(options, Options.class));
    }

    private Smartglasses(String deviceName, EnumSet<Options> options)
    {
        isARReady = options.contains(Options.AR_READY);
        // Negated: listing NO_BARCODE sets this false and leaving it out sets it true, so
        // EPSON_BT200 gets false and VUZIX_M400 gets true.
        isBarcodeScanningSupported = !options.contains(Options.NO_BARCODE);
        isDetachable = options.contains(Options.DETACHABLE);
        this.deviceName = deviceName;
        isFocusable = options.contains(Options.FOCUSABLE);
        isPortrait = options.contains(Options.PORTRAIT);
        isSeethrough = options.contains(Options.SEETHROUGH);
        isTouchless = options.contains(Options.TOUCHLESS);
        isWearMLReady = options.contains(Options.WEARML_READY);
        isWorkflowsReady = options.contains(Options.WORKFLOWS_READY);
        // Negated in the same way as barcode scanning; only the EPSON entries list NO_ZOOM, so
        // every other model reports zoom as supported.
        isZoomSupported = !options.contains(Options.NO_ZOOM);
    }

// Public instance properties.
//----------------------------------------------------------------------------------------------

    public final boolean isARReady;
    public final boolean isBarcodeScanningSupported;
    public final boolean isDetachable;
    /**
     * Fixed per entry, and compared case-insensitively by get(String).
     */
    public final String deviceName;
    public final boolean isFocusable;
    public final boolean isPortrait;
    public final boolean isSeethrough;
    public final boolean isTouchless;
    public final boolean isWearMLReady;
    public final boolean isWorkflowsReady;
    public final boolean isZoomSupported;
}
