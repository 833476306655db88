package app.selsano;

/**
 * The board that the drawing tools post their blocks to; BoardView is one through BoardShapeTarget.
 */
public interface ChainBlock {
}
