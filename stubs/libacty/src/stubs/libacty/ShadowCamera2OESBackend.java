// Stand-in for libacty (see ShadowInputManager): the phone camera backend's natives. The frame texture is the one
// libacty keeps, so its size is the frame size InputManager reports.
package stubs.libacty;

import com.dorvano.video.backend.Camera2OESBackend;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Camera2OESBackend.class)
public class ShadowCamera2OESBackend {

    @Implementation
    protected int nativeFrameTexture(int w, int h) {
        return ShadowInputManager.frameTexture(w, h);
    }
}
