/*
 * Shows or refreshes Shape2DCreator's live pointer on the board view passed to a_4. startDrawing
 * posts this block with type 0 once per pointer, and updateDrawing posts it with type 1 after each
 * anchor change. The board therefore first adds the pointer locally and then receives delegate
 * notifications for each move.
 */
package app.selsano;

import com.dorvano.assistance.drawings.shapes.flat.LivePointerShape;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.syvonia.jfkit.data.Blocks;

public final class ShapeUpdateBlock implements Blocks.BlockWithObject {
    // 0: show the live pointer, any other value: update it.
    public final int type;
    public final Shape2DCreator creator;
    public final LivePointerShape shape;

    @Override
    public final void a_4(Object obj) {
        int i = this.type;
        // The object must be a BoardView that implements ShapeTouchListener, or the casts throw
        // ClassCastException.
        ShapeTouchListener listener = (ShapeTouchListener) obj;
        if (i == 0) {
            ((BoardView) listener).addLocalShape(this.shape);
        } else {
            ((BoardView) listener).notifyDelegateShapeAdded(this.shape);
        }
    }

    public ShapeUpdateBlock(Shape2DCreator shape2DCreator, LivePointerShape livePointerShape, int i) {
        this.type = i;
        this.creator = shape2DCreator;
        this.shape = livePointerShape;
    }
}
