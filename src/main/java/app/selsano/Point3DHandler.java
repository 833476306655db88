/*
 * Receives a 3D point together with the Shape3DCreatorV1 that should act on it.
 */
package app.selsano;

import com.syvonia.jfkit.data.Geometry;

public interface Point3DHandler {
    void handlePoint3D(Shape3DCreatorV1 shape3DCreatorV1, Geometry.Point3D point3D);
}
