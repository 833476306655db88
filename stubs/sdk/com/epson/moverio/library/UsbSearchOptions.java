/*
 * Stand-in for an absent class of the Epson Moverio SDK: the options of a USB device search
 * (none are read).
 */
package com.epson.moverio.library;

import com.epson.moverio.library.usb.UsbDeviceManager;

public class UsbSearchOptions implements UsbDeviceManager.SearchOptions {
}
