package app.device;

/**
 * Includes the different features a supported device could have. These are
 * meant to be flags used to describe a device because different devices from
 * different manufacturers will have different feature sets.
 */
public enum DeviceFeature {

    /**
     * Denotes that a device identifies itself as being AR ready.
     */
    AR_READY,

    /**
     * Denotes that a device is detachable.
     */
    DETACHABLE,

    /**
     * Denotes that a device includes an auto-focusable camera hardware.
     */
    FOCUSABLE,

    /**
     * Denotes that a device includes no barcode scanning hardware.
     */
    NO_BARCODE,

    /**
     * Denotes that a device includes no torch hardware.
     */
    NO_TORCH,

    /**
     * Denotes that a device includes no hardware that supported zooming.
     */
    NO_ZOOM,

    /**
     * Denotes that a device prefers a portrait orientation.
     */
    PORTRAIT,

    /**
     * Denotes that a device is see-through or smart glasses.
     */
    SEETHROUGH,

    /**
     * Denotes that a device does not have a touchscreen for user input.
     */
    TOUCHLESS,

    /**
     * Denotes that a device can be configured to receive commands via
     * WearML.
     */
    WEARML_READY,

    /**
     * Denotes that a device can be configured to receive commands via
     * workflows.
     */
    WORKFLOWS_READY
}
