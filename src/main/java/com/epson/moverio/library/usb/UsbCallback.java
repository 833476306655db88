package com.epson.moverio.library.usb;

/**
 * Marker interface for USB callback classes.
 */
public interface UsbCallback {
}
