package annotations;

import com.dorvano.roots.BaseLoggable;

/**
 * Anything drawn on the shared video under an id: the flat shapes of the board and the 3D models the renderer places.
 * The shape manager keeps them by id.
 */
public abstract class Annotation extends BaseLoggable {

    public final String id;

    public Annotation(String id) {
        this.id = id;
    }

    public String getShapeName() {
        return "Annotation";
    }

    @Override
    public String getLogTagPrefix() {
        return getShapeName();
    }
}
