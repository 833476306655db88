package tracking;

import android.util.Log;

import com.dorvano.roots.BaseApplication;
import com.dorvano.video.InputBackend;
import com.dorvano.video.backend.EvvivoBackend;
import com.dorvano.video.backend.MoverioEvvivoBackend;

/**
 * AR tracking backends for InputManager: ARCore where the application enables it, otherwise the
 * Evvivo tracker, which needs its plugin library. On Moverio headsets Evvivo is fed by the
 * Moverio camera.
 */
public final class ARBackendFactory {
    private static final String LOGTAG = "ARBackendFactory";

    private ARBackendFactory() {
    }

    public static boolean isTrackingSupported() {
        // isDebugBuild() answers the ARCore setting (AppDelegate).
        return BaseApplication.getInstance().isDebugBuild() || EvvivoBackend.isAvailable;
    }

    public static void onARCoreUnavailable() {
        Log.w(LOGTAG, "ARCore is not enabled, no AR tracking backend");
    }

    public static InputBackend newInstance() {
        return new MoverioEvvivoBackend();
    }
}
