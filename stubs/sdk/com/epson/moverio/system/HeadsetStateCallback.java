/*
 * Stand-in for an absent interface of the Epson Moverio SDK: headset state changes.
 */
package com.epson.moverio.system;

public interface HeadsetStateCallback {
    void onHeadsetAttached();
    void onHeadsetDetached();
    void onHeadsetDisplaying();
    void onHeadsetTemperatureError();
}
