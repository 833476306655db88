/*
 * Builds the matrix that maps tracked 3D points to pixel positions on the video view and hands it
 * to an ExpertAssistanceActivity. When no view matrix is given, it clears the stored matrix and
 * reports tracking lost instead. The chain is screen times projection times view, and the
 * projection's vertical field of view comes from focal length, sensor height and the video aspect
 * ratio.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.graphics.Rect;
import android.opengl.Matrix;
import android.view.View;

import com.dorvano.video.InputManager;

import org.webrtc.SurfaceViewRenderer;

public final class ArProjectionUpdater
        implements Runnable {
    public final ExpertAssistanceActivity activity;
    public final float[] viewMatrix;
    public final float focalLength;
    public final float sensorHeight;

    public ArProjectionUpdater(ExpertAssistanceActivity activity, float[] viewMatrix, float focalLength, float sensorHeight) {
        this.activity = activity;
        this.viewMatrix = viewMatrix;
        this.focalLength = focalLength;
        this.sensorHeight = sensorHeight;
    }

    @Override
    public final void run() {
        // A null view matrix means tracking was lost, so the stored projection is cleared as well.
        if (this.viewMatrix == null) {
            this.activity.onTrackingLost();
            this.activity.setProjectionMatrix(null);
            return;
        }

        View view = this.activity.getVideoView();
        if (view == null) {
            return;
        }

        Rect frame = ((SurfaceViewRenderer) view).getHolder().getSurfaceFrame();

        View aspectView = this.activity.getVideoView();
        float aspectRatio;
        if (aspectView == null) {
            aspectRatio = 1.0F;
        } else if (aspectView == InputManager.getSurfaceView()) {
            aspectRatio = InputManager.getDAR();
        } else {
            Rect aspectFrame = ((SurfaceViewRenderer) aspectView).getHolder().getSurfaceFrame();
            aspectRatio = (float) aspectFrame.width() / aspectFrame.height();
        }
        // Twice the arctangent, in degrees; with sensorHeight times focalLength equal to 1 and an
        // aspect of 1, atan(1) is π/4, which gives 90 degrees.
        float fovDegrees = (float) (Math.atan((sensorHeight * focalLength) / aspectRatio) * 360.0d / Math.PI);

        float[] projectionMatrix = new float[16];
        Matrix.perspectiveM(projectionMatrix, 0, fovDegrees, aspectRatio, 0.05F, 5000.0F);

        float hw = frame.width() / 2.0F;
        // A negative half height flips y, so after the perspective divide NDC (-1, 1) lands on
        // pixel (0, 0) and (1, -1) lands on (width, height), e.g. (1920, 1080) for a 1920x1080
        // surface.
        float hh = frame.height() / -2.0F;
        float[] screenMatrix = new float[16];
        Matrix.setIdentityM(screenMatrix, 0);
        Matrix.scaleM(screenMatrix, 0, hw, hh, 1.0F);
        Matrix.translateM(screenMatrix, 0, 1.0F, -1.0F, 0.0F);

        float[] vpMatrix = new float[16];
        Matrix.multiplyMM(vpMatrix, 0, projectionMatrix, 0, this.viewMatrix, 0);
        float[] finalMatrix = new float[16];
        Matrix.multiplyMM(finalMatrix, 0, screenMatrix, 0, vpMatrix, 0);

        this.activity.onTrackingFound();
        this.activity.setProjectionMatrix(finalMatrix);
    }
}
