package com.epson.moverio.library.usb;

/**
 * Enum of stream that is using a device.
 *
 */
public enum StreamType {
    /**
     * Audio.
     */
    AUDIO,
    /**
     * Video.
     */
    VIDEO,
}
