/*
 * Abstract base for USB work items, each exposing one run method.
 */
package com.epson.moverio.library.usb;

public abstract class UsbTask {
    public abstract void run();
}
