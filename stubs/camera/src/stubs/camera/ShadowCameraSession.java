// Stand-in for the phone's camera (a device; Robolectric's camera session never sends a frame): while the repeating
// request that CameraX sets stands, the camera draws a frame into each of the request's outputs ten times a second, as
// long as the system property camera.picture names the picture it sees (ShadowCameraImage fills the frames with it).
package stubs.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.view.Surface;

import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;

@Implements(CameraCaptureSessionImpl.class)
public class ShadowCameraSession extends ShadowCameraCaptureSessionImpl {

    /** The system property that names the picture file the camera sees. */
    public static final String PICTURE = "camera.picture";

    /** The camera's own thread, on which it draws its frames. */
    private static final ScheduledExecutorService camera = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "camera stand-in");
        thread.setDaemon(true);
        return thread;
    });

    private ScheduledFuture<?> frames;

    @Implementation
    protected int setSingleRepeatingRequest(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback) {
        stream(request.getTargets());
        return 1;
    }

    @Implementation
    protected void close() {
        stream(null);
        super.close();
    }

    /** Draws a frame into each output, ten times a second, in place of the frames drawn before. */
    private synchronized void stream(Collection<Surface> outputs) {
        if (frames != null) {
            frames.cancel(false);
        }
        frames = outputs == null ? null : camera.scheduleAtFixedRate(() -> {
            for (Surface output : outputs) {
                if (System.getProperty(PICTURE) != null && output.isValid()) {
                    output.unlockCanvasAndPost(output.lockCanvas(null));
                }
            }
        }, 0, 100, TimeUnit.MILLISECONDS);
    }
}
