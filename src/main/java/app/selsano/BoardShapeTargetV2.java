/*
 * Marks a chain block that ShapeInsertBlock casts to when its type is 1.
 */
package app.selsano;

public interface BoardShapeTargetV2 extends ChainBlock {}
