/*
 * Listener that USB controls notify when devices are attached or detached.
 */
package com.epson.moverio.hardware.usb;

public interface UsbDeviceStateCallback {
    /**
     * USB検知イベントを受けるためのコールバックインタフェース
     */
    void onUsbAttached();

    void onUsbDetached();
}
