// Stand-in for the display side of the camera's preview (see ShadowCameraSession): Robolectric's SurfaceView has no
// surface and never calls its holder's callbacks, so a camera preview never starts its session. Here, as the window
// system does, a holder whose size is fixed gets a surface of that size and tells its callbacks.
package stubs.camera;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowPreviewSurface extends ShadowSurfaceView {

    private final Holder holder = new Holder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    private static final class Holder extends FakeSurfaceHolder {

        private Surface surface;

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public void setFixedSize(int width, int height) {
            new Handler(Looper.getMainLooper()).post(() -> {
                boolean created = surface == null;
                if (created) {
                    surface = new Surface(new SurfaceTexture(false));
                }
                for (SurfaceHolder.Callback callback : getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                    if (created) {
                        callback.surfaceCreated(this);
                    }
                    callback.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
                }
            });
        }
    }
}
