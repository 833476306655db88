/*
 * Stand-in for an absent interface of the Epson Moverio SDK: one captured camera frame.
 */
package com.epson.moverio.hardware.camera;

public interface CaptureDataCallback {
    void onCaptureData(long timestamp, byte[] data);
}
