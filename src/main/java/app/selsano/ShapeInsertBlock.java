/*
 * Finishes a flat shape on a board view, casting the target through the interface that matches the
 * calling creator. Shape2DCreator uses type 0, Shape3DCreatorV1 uses type 1 and Shape3DCreatorV2
 * uses type 3. As a Point3DHandler, the block also places its shape at a 3D point and posts it as
 * an annotation of the given creator.
 */
package app.selsano;

import com.dorvano.assistance.drawings.shapes.flat.BaseShape;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;

public final class ShapeInsertBlock implements Blocks.BlockWithObject, Point3DHandler {
    // 0: 2D board, 1: first 3D board, any other value: second 3D board.
    public final int type;
    public final BaseShape shape;

    /**
     * Type 2 sends a_4 through the BoardShapeTarget cast; Shape3DCreatorV1 builds this form for
     * its Point3DHandler role.
     */
    public ShapeInsertBlock(BaseShape shape) {
        this.type = 2;
        this.shape = shape;
    }

    @Override
    public void handlePoint3D(Shape3DCreatorV1 creator, Geometry.Point3D point) {
        BaseShape shape = this.shape;
        // The 3D position is set before posting, so the annotation carries it.
        shape.setPosition3D(point);
        creator.postAnnotation(shape);
    }

    @Override
    public void a_4(Object obj) {
        // Any value other than 0 and 1, such as 3 or 2, takes the BoardShapeTarget branch.
        int i = this.type;
        if (i == 0) {
            ((BoardView) (ShapeTouchListener) obj).finishShape(this.shape);
        } else if (i != 1) {
            ((BoardView) (BoardShapeTarget) obj).finishShape(this.shape);
        } else {
            ((BoardView) (BoardShapeTargetV2) obj).finishShape(this.shape);
        }
    }

    public ShapeInsertBlock(SelsaNoTool selsaNoTool, BaseShape baseShape, int i) {
        this.type = i;
        this.shape = baseShape;
    }
}
