/*
 * Logs the host activity's configuration orientation on each sensor event, but only when it
 * differs from the last value seen, so repeated readings produce no log output.
 */
package com.dorvano.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

public final class ActivityOrientationListener implements SensorEventListener {
    /**
     * Starts at 0, which equals Configuration.ORIENTATION_UNDEFINED, so the first portrait or
     * landscape reading is logged.
     */
    int lastOrientation;

    @Override
    public void onSensorChanged(final SensorEvent event) {
        final int orientation = ((Activity)InputManager.activity.get()).getResources().getConfiguration().orientation;
        if (orientation == lastOrientation) {
            return;
        }

        lastOrientation = orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("InputManager", "Orientation: PORTRAIT");
        }
        else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("InputManager", "Orientation: LANDSCAPE");
        } else {
            // Any value other than portrait or landscape, such as square or undefined, is logged
            // as UNDEFINED.
            Log.i("InputManager", "Orientation: UNDEFINED");
        }
    }

    @Override
    public void onAccuracyChanged(
            final Sensor accelerometer, final int accuracy) {
        //we don't need this callback
    }
}
