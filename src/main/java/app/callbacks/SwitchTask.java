package app.callbacks;

import android.util.Log;

import com.dorvano.roots.BaseApplication;
import com.dorvano.video.InputManager;
import com.dorvano.video.backend.UsbUvcBackend;
import com.facebook.react.bridge.ReactMarker;
import com.facebook.react.bridge.ReactMarkerConstants;

import io.legere.pdfiumandroid.PdfiumCore;

import org.webrtc.EglBase10Impl;
import org.webrtc.EglBase14Impl;

/**
 * Runnable that runs one of a fixed set of tasks, selected by its id.
 */
public final class SwitchTask implements Runnable {
    /**
     * Selects the branch in run(). Ids without a case fall to the default branch.
     */
    public final int taskId;

    public SwitchTask(int taskId) {
        this.taskId = taskId;
    }

    private void doNothing() {
    }

    @Override
    public void run() {
        // Ids 2, 14 and 15 do nothing.
        switch (taskId) {
            case 0: {
                // This is the NativeLogger reader task. It returns only when its read loop ends.
                NativeLogger.readPipe();
                break;
            }
            case 16: {
                Log.d("Camera2CapturePipeline", "enableExternalFlashAeMode disabled");
                break;
            }
            case 3: {
                BaseApplication.getInstance().setUp();
                break;
            }
            case 4: {
                BaseApplication.getInstance().tearDown();
                break;
            }
            case 11: {
                ReactMarker.logMarker(ReactMarkerConstants.REACT_BRIDGELESS_LOADING_END, 1);
                break;
            }
            case 8: {
                UsbUvcBackend.notifyActiveDeviceRemoved();
                break;
            }
            case 2: {
                break;
            }
            case 6: {
                InputManager.ensureTrackingBackend();
                break;
            }
            case 1: {
                InputManager.cycleActiveCamera(null);
                break;
            }
            case 5: {
                InputManager.releaseTrackingOverlayMedia();
                break;
            }
            case 7: {
                InputManager.resetTracking();
                break;
            }
            case 14:
                break;
            case 9:
            case 10:
                throw null;
            case 13:
                EglBase14Impl.EglConnection.b();
                break;
            case 12:
                EglBase10Impl.EglConnection.a();
                break;
            case 15:
                break;
            default: {
                PdfiumCore.a();
            }
        }

    }

    /**
     * The second argument is not used. The result is the same as the one-argument constructor.
     */
    public SwitchTask(int taskId, Object ignored) {
        this.taskId = taskId;
    }
}
