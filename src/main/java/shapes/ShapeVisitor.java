/*
 * Callback for forEachShape, told whether each shape is temporary.
 */
package shapes;

import annotations.Annotation;

public interface ShapeVisitor {

    void visit(Annotation shape, boolean temporary);
}
