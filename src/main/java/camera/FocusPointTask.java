/*
 * Turns a tap position given in density-independent units into a metering point for the preview
 * and resumes a waiting coroutine continuation with it. run scales the coordinates by the system
 * display density, maps them through the matrix of the preview's metering point factory while
 * holding that factory's monitor, and attaches the factory's aspect ratio to the result.
 */
package camera;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.PointF;

import f0.Channel;
import f0.MeteringPoint;

import java.util.concurrent.CancellationException;

public final class FocusPointTask implements Runnable {
    public final nn.CancellableContinuation continuation;
    public final double x;
    public final double y;
    public final k1.PreviewView previewView;

    public FocusPointTask(nn.CancellableContinuation continuation, k1.PreviewView previewView, double x, double y) {
        this.continuation = continuation;
        this.previewView = previewView;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void run() {
        nn.CancellableContinuation continuation = this.continuation;
        // An already cancelled continuation makes run throw instead of computing a point, and the
        // continuation is never resumed.
        if (continuation.isCancelled()) {
            throw new CancellationException();
        }
        float density = Resources.getSystem().getDisplayMetrics().density;
        Channel meteringPointFactory = this.previewView.getMeteringPointFactory();
        // Example: a tap at x = 100 with density 2.5 becomes 250 pixels before mapping.
        float[] coordinates = {((float) this.x) * density, ((float) this.y) * density};
        k1.PreviewMeteringPointFactory pointFactory = (k1.PreviewMeteringPointFactory) meteringPointFactory;
        boolean mapped;
        synchronized (pointFactory) {
            Matrix matrix = pointFactory.matrix;
            mapped = matrix != null;
            if (mapped) {
                // mapPoints overwrites the array in place, so coordinates now hold the mapped
                // values rather than pixels.
                matrix.mapPoints(coordinates);
            }
        }
        // Without a transform matrix the factory's fallback point is used
        PointF createPoint = mapped
                ? new PointF(coordinates[0], coordinates[1])
                : k1.PreviewMeteringPointFactory.FALLBACK_POINT;
        float pointX = createPoint.x;
        float pointY = createPoint.y;
        MeteringPoint meteringPoint = new MeteringPoint();
        meteringPoint.x = pointX;
        meteringPoint.y = pointY;
        meteringPoint.aspectRatio = meteringPointFactory.aspectRatio;
        continuation.resumeWith(meteringPoint);
    }
}
