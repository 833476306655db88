/*
 * Marker interface with no methods; BaseShape casts its listener to ShapeManager before posting.
 */
package com.dorvano.assistance.drawings.shapes.flat;

public interface ShapeListener {
}
