/*
 * Stand-in for an absent interface of the Epson Moverio SDK: camera state changes, recording
 * included.
 */
package com.epson.moverio.hardware.camera;

public interface CaptureStateCallback2 extends CaptureStateCallback {
    void onRecordStarted();
    void onRecordStopped();
}
