/*
 * On a pinch gesture, the camera view's zoom is scaled by each event's scale factor and applied
 * through update.
 */
package camera;

import android.view.ScaleGestureDetector;

public final class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final CameraView cameraView;

    public ZoomGestureListener(final CameraView cameraView) {
        this.cameraView = cameraView;
    }

    @Override
    public final boolean onScale(final ScaleGestureDetector scaleGestureDetector) {
        final CameraView cameraView = this.cameraView;
        // Zoom is multiplied, so factors compound: 2.0 and then 1.5 take a zoom of 1 to 3.
        cameraView.setZoom(cameraView.getZoom() * scaleGestureDetector.getScaleFactor());
        cameraView.update();
        // Returning true consumes the event, so the detector measures the next factor from this
        // point.
        return true;
    }
}
