package app.selsano;

/**
 * The view whose touches drive the drawing tools.
 */
public interface ShapeTouchListener {
}
