package app.callbacks;

import com.dorvano.roots.BaseApplication;
import com.dorvano.video.InputManager;
import com.dorvano.video.backend.UsbUvcBackend;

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
            case 3: {
                BaseApplication.getInstance().setUp();
                break;
            }
            case 4: {
                BaseApplication.getInstance().tearDown();
                break;
            }
            case 8: {
                UsbUvcBackend.onActiveDeviceRemoved();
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
            case 15:
                break;
            // Ids 11, 12, 13, 16 and the default were React Native, WebRTC, CameraX and Pdfium code
            // that the shrinker had merged into this class; those libraries run it themselves.
        }

    }

    /**
     * The second argument is not used. The result is the same as the one-argument constructor.
     */
    public SwitchTask(int taskId, Object ignored) {
        this.taskId = taskId;
    }
}
