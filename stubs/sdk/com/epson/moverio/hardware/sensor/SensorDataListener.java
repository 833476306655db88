/*
 * Stand-in for an absent interface of the Epson Moverio SDK: receives headset sensor samples.
 */
package com.epson.moverio.hardware.sensor;

public interface SensorDataListener {
    void onSensorDataChanged(SensorData data);
}
