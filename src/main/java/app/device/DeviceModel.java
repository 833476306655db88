package app.device;

import static app.device.DeviceFeature.*;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * App specific list of known device models and their key
 * features. To add support for a new device:
 * <ul>
 * <li class="list-group-item">Add an entry in the enum list of this class
 * in following the same pattern and giving the device a unique name</li>
 * <li class="list-group-item">Copy the model or product name from the
 * device and specify it in the display name field of the new enum entry.
 * </li>
 * <li class="list-group-item">Specify known features for the new device
 * that will be used to determine the features available.
 * </li>
 * </ul>
 */
public enum DeviceModel {

    /**
     * Display names are compared case-insensitively with the device name and the first match in
     * declaration order wins, so names must differ ignoring case.
     */
    ALMER_ARC("QUALCOMM Almer_Glasses", FOCUSABLE, NO_TORCH, NO_ZOOM, SEETHROUGH, TOUCHLESS),

    ALMER_ARC_V1("Almer Arc", FOCUSABLE, NO_TORCH, NO_ZOOM, SEETHROUGH, TOUCHLESS),

    ALMER_ARC_V2("Almer Arc 2", FOCUSABLE, NO_TORCH, NO_ZOOM, SEETHROUGH, TOUCHLESS),

    /**
     * Features missing from an entry keep their defaults: barcode, torch and zoom count as present
     * unless a NO_ feature is listed.
     */
    EPSON_BOIC400("EPSON EMBT4", AR_READY, DETACHABLE, PORTRAIT, SEETHROUGH, WORKFLOWS_READY),

    EPSON_BT200("EPSON embt2", NO_BARCODE, SEETHROUGH),

    EPSON_BT2000("EPSON bt2pro", FOCUSABLE, NO_BARCODE, SEETHROUGH),

    EPSON_BT300("EPSON embt3c", NO_BARCODE, SEETHROUGH),

    EPSON_BT350("EPSON embt3s", NO_BARCODE, SEETHROUGH),

    /**
     * The Google Glass Enterprise Edition 2.
     */
    GOOGLE_ENT_ED2("Google Glass Enterprise Edition 2", FOCUSABLE),

    ODG_R7("Osterhout_Design_Group R7-W", AR_READY, SEETHROUGH),

    REALWEAR_HMT_1_A("RealWear inc. T1100G", AR_READY, TOUCHLESS, WEARML_READY),

    REALWEAR_HMT_1_B("RealWear inc. T1200G", AR_READY, TOUCHLESS, WEARML_READY),

    REALWEAR_HMT_1Z1("RealWear inc. T1100Z", AR_READY, TOUCHLESS, WEARML_READY),

    REALWEAR_NAVIGATOR_500("RealWear inc. T21G", AR_READY, TOUCHLESS, WEARML_READY),

    THIRDEYE_SDM710("QUALCOMM SDM710 for arm64", SEETHROUGH, TOUCHLESS),

    VUZIX_BLADE2("vuzix Blade 2", FOCUSABLE, NO_TORCH, SEETHROUGH, TOUCHLESS),

    VUZIX_M100("Vuzix M100", FOCUSABLE, TOUCHLESS),

    VUZIX_M300("Vuzix M300", FOCUSABLE, TOUCHLESS),

    VUZIX_M400("vuzix Vuzix M400", AR_READY, FOCUSABLE, TOUCHLESS),

    VUZIX_M4000("vuzix Vuzix M4000", AR_READY, FOCUSABLE, SEETHROUGH, TOUCHLESS);

    /**
     * The matched device model; this is null if a matching device is not found.
     */
    @Nullable
    public static final DeviceModel current;

    /**
     * Indicates if the current device is listed as a known device.
     */
    public static final boolean isKnownDevice;

    /**
     * Determines if the current device is known and AR ready.
     */
    public static final boolean hasArReady;

    /**
     * Determines if the current device supports scanning barcodes.
     */
    public static final boolean hasBarcode;

    /**
     * Determines if the current device is a split hardware device.
     */
    public static final boolean isDetachable;

    /**
     * Determines if the current device has a focusable camera.
     */
    public static final boolean isFocusable;

    /**
     * Determines if the current device prefers a portrait layout.
     */
    public static final boolean isPortrait;

    /**
     * Determines if the current device has a see-through display.
     */
    public static final boolean isSeeThrough;

    /**
     * Determines if the current device has a video torch.
     */
    public static final boolean hasTorch;

    /**
     * Determines if the current device has no touchscreen.
     */
    public static final boolean isTouchless;

    /**
     * Determines if the current device supports WearML.
     */
    public static final boolean isWearmlReady;

    /**
     * Determines if the current device supports workflows.
     */
    public static final boolean hasWorkflowsReady;

    /**
     * Determines if the current device has a camera zoom function.
     */
    public static final boolean hasZoom;

    /**
     * Matches the current device name against the known models.
     */
    static {
        DeviceModel model = null;
        // This runs once when the class loads, so the device name must be available by then and
        // the result is never recomputed.
        String deviceName = DeviceInfo.deviceName;

        // A null or empty name leaves current null and every flag false, including hasBarcode,
        // hasTorch and hasZoom even though models default those to true.
        if (!TextUtils.isEmpty(deviceName)) {

            // Enum constants are built before this block runs, so values() is complete here;
            // constructors must not read these static fields.
            DeviceModel[] values = values();
            if (values != null) {
                for (DeviceModel od : values) {
                    if (od.displayName.equalsIgnoreCase(deviceName)) {
                        model = od;
                        break;
                    }
                }
            }
        }

        current = model;
        isKnownDevice = current != null;
        // The isKnownDevice check short-circuits before model is read, so a null model is never
        // dereferenced.
        hasArReady = isKnownDevice && model.arReady;
        hasBarcode = isKnownDevice && model.barcodeSupported;
        isDetachable = isKnownDevice && model.detachable;
        isFocusable = isKnownDevice && model.focusable;
        isPortrait = isKnownDevice && model.portrait;
        isSeeThrough = isKnownDevice && model.seeThrough;
        hasTorch = isKnownDevice && model.torchSupported;
        isTouchless = isKnownDevice && model.touchless;
        isWearmlReady = isKnownDevice && model.wearmlReady;
        hasWorkflowsReady = isKnownDevice && model.workflowsReady;
        hasZoom = isKnownDevice && model.zoomSupported;
    }

    /**
     * The name of the device model.
     */
    public final String displayName;

    /**
     * Indicates that this device is recognized to be AR ready.
     */
    public final boolean arReady;

    /**
     * Indicates that this device supports barcode scanning via the
     * normal scanning methods.
     */
    public final boolean barcodeSupported;

    /**
     * Indicates that this device is detachable.
     */
    public final boolean detachable;

    /**
     * Indicates that this device's camera is auto-focusable.
     */
    public final boolean focusable;

    /**
     * Indicates that this device is meant for use in portrait
     * orientation.
     */
    public final boolean portrait;

    /**
     * Indicates that this device is see-through.
     */
    public final boolean seeThrough;

    /**
     * Indicates that this device has a torch or flashlight hardware.
     */
    public final boolean torchSupported;

    /**
     * Indicates that this device is touchless.
     */
    public final boolean touchless;

    /**
     * Indicates that this device is WearML ready.
     */
    public final boolean wearmlReady;

    /**
     * Indicates that this device is workflows ready.
     */
    public final boolean workflowsReady;

    /**
     * Indicates that this device's camera is capable of providing zoom
     * functionality.
     */
    public final boolean zoomSupported;

    DeviceModel(String displayName, DeviceFeature... features) {
        boolean hasSeeThrough = false;
        boolean isPortrait = false;
        boolean autoFocus = false;
        boolean arReady = false;
        boolean isTouchless = false;
        boolean isDetachable = false;
        boolean hasWearMl = false;
        boolean hasWorkflows = false;
        // These three start true because their features are expressed as NO_ exclusions.
        boolean supportsBarcodeScan = true;
        boolean supportsTorch = true;
        boolean supportsZoom = true;

        // Enumify the feature list.
        Set<DeviceFeature> featureSet;

        // EnumSet.copyOf throws on an empty collection, so a model with no features needs noneOf.
        if (features.length == 0) {
            featureSet = EnumSet.noneOf(DeviceFeature.class);
        }
        else {
            // Copying into an EnumSet drops repeated features, so listing one twice has the same
            // effect as once.
            featureSet = EnumSet.copyOf(Arrays.asList(features));
        }

        // Interpret the features in the list.
        for (DeviceFeature feature : featureSet) {
            // There is no default branch, so a feature added to DeviceFeature without a case here
            // is silently ignored.
            switch (feature) {
                case AR_READY:
                    arReady = true;
                    break;
                case DETACHABLE:
                    isDetachable = true;
                    break;
                case FOCUSABLE:
                    autoFocus = true;
                    break;
                case NO_BARCODE:
                    supportsBarcodeScan = false;
                    break;
                case NO_TORCH:
                    supportsTorch = false;
                    break;
                case NO_ZOOM:
                    supportsZoom = false;
                    break;
                case PORTRAIT:
                    isPortrait = true;
                    break;
                case SEETHROUGH:
                    hasSeeThrough = true;
                    break;
                case TOUCHLESS:
                    isTouchless = true;
                    break;
                case WEARML_READY:
                    hasWearMl = true;
                    break;
                case WORKFLOWS_READY:
                    hasWorkflows = true;
                    break;
            }
        }

        this.arReady = arReady;
        barcodeSupported = supportsBarcodeScan;
        detachable = isDetachable;
        this.displayName = displayName;
        focusable = autoFocus;
        portrait = isPortrait;
        seeThrough = hasSeeThrough;
        torchSupported = supportsTorch;
        touchless = isTouchless;
        wearmlReady = hasWearMl;
        workflowsReady = hasWorkflows;
        zoomSupported = supportsZoom;
    }
}
