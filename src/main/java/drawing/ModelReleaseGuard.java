package drawing;

import app.device.ReleaseGuard;
import app.device.ReleaseListener;

/**
 * A 3D model the renderer loaded under a handle; releasing it lets the listener delete the native model.
 */
public final class ModelReleaseGuard extends ReleaseGuard {

    public ModelReleaseGuard(long handle, ReleaseListener listener) {
        super(handle, listener);
    }
}
