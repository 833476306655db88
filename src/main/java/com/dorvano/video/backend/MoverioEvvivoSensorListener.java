/*
 * Lets MoverioEvvivoBackend register one SensorDataListener per sensor stream and still tell the
 * streams apart. The kind fixed at construction sends each reading to the accelerometer or the
 * geomagnetic update.
 */
package com.dorvano.video.backend;

import com.epson.moverio.hardware.sensor.SensorData;
import com.epson.moverio.hardware.sensor.SensorDataListener;

/** Trampoline adapter for SensorDataListener; routes onSensorDataChanged by kind: 0=accel, else=geomag. */
public final class MoverioEvvivoSensorListener implements SensorDataListener {

    public final int kind;
    public final MoverioEvvivoBackend owner;

    public MoverioEvvivoSensorListener(MoverioEvvivoBackend owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onSensorDataChanged(SensorData data) {
        // Every kind but 0 is treated as geomagnetic data.
        switch (kind) {
            case 0:
                MoverioEvvivoBackend.updateAccelSensors(owner, data);
                return;
            default:
                MoverioEvvivoBackend.updateGeomagSensors(owner, data);
        }
    }
}
