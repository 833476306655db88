package overlay;

import com.dorvano.roots.ComponentMarker;

/**
 * The application's overlay component slot; kind tells which component the application asked for.
 */
public final class OverlayProvider implements ComponentMarker {

    public final int kind;

    public OverlayProvider(int kind) {
        this.kind = kind;
    }
}
