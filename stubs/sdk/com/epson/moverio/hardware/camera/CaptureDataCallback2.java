/*
 * Stand-in for an absent interface of the Epson Moverio SDK: one captured camera frame in a
 * buffer.
 */
package com.epson.moverio.hardware.camera;

import java.nio.ByteBuffer;

public interface CaptureDataCallback2 {
    void onCaptureData(ByteBuffer frame);
}
