package commands;

import app.device.ReleaseGuard;
import app.device.ReleaseListener;

import com.syvonia.jfkit.data.Geometry;

/**
 * A drawing placed on the shared video: the native trackable or model that the renderer holds under
 * {@link #handle}, anchored at a point of the board. Releasing it hands the handle back to its listener,
 * which deletes the native object.
 */
public class DrawingCommand extends ReleaseGuard {

    public final Geometry.Point point;
    /** The renderer's id of the trackable; the same value as the handle. */
    public final long trackableId;

    public DrawingCommand(Geometry.Point point, long handle, ReleaseListener listener) {
        super(handle, listener);
        this.point = point;
        this.trackableId = handle;
    }
}
