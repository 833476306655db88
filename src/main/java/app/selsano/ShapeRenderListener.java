package app.selsano;

/**
 * The view that renders the 3D shapes the drawing tools finish.
 */
public interface ShapeRenderListener {
}
