/*
 * Marks a chain block that 3D shape blocks cast their board target to.
 */
package app.selsano;

public interface BoardShapeTarget extends ChainBlock {}
