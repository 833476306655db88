package com.dorvano.video;

import app.dispatch.DeferredEvent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.OrientationEventListener;

/**
 * Rounds device orientation to 90 degree steps and reports display rotation changes to
 * InputManager.
 */
public final class CameraOrientationListener extends OrientationEventListener {
    public CameraOrientationListener(final Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(final int orientation) {
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            // We keep the last known orientation. So if the user first orient
            // the camera then point the camera to floor or sky, we still have
            // the correct orientation.
            // and rounded to the nearest 90 degrees
            final int newOrientation = 90 * (int) Math.round((orientation + 360) / 90f) % 360;
            if ((InputManager.getSensorRotation() != newOrientation) || (InputManager.getSensorRotation() == -1)) {
                InputManager.setSensorRotation(newOrientation);
                Log.i("InputManager", "onOrientationChanged() sensorRotation: " + InputManager.getSensorRotation() + " expSurfaceRotation: " + (360 - InputManager.getSensorRotation()));
            }
        }

        // And update the current surface rotation value
        int newRotation = 90 * ((Activity)InputManager.activity.get()).getWindowManager().getDefaultDisplay().getRotation();
        if (InputManager.getSurfaceRotation() != newRotation) {
            InputManager.setSurfaceRotation(newRotation);

            Log.i("InputManager", "onOrientationChanged() surfaceRotation: " + InputManager.getSurfaceRotation());

            // The native side is told only when the surface rotation actually changes.
            InputManager.nativeSurfaceRotation(InputManager.getSurfaceRotation());
        } else {
            // Surface rotation unchanged: post a deferred event after one second
            if (InputManager.getCameraHandler() != null) {
                // Posted only when a handler exists. It fires after 1000 ms.
                InputManager.getCameraHandler().postDelayed(new DeferredEvent(24, this), 1000);
            }
        }
    }
}
