/*
 * Adds a flat image as a temporary shape to the board view passed to a_4. Each branch of a_4 makes
 * the same call, so the type chosen at construction does not change the result.
 */
package app.selsano;

import com.dorvano.assistance.drawings.shapes.flat.FlatImage;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.syvonia.jfkit.data.Blocks;

public final class ShapeInsertBlockV2 implements Blocks.BlockWithObject {
    public final int type;
    public final FlatImage shape;

    @Override
    public final void a_4(Object obj) {
        int i = this.type;
        if (i == 0) {
            ((BoardView) ((ChainBlock) obj)).addTemporaryShape(this.shape);
        } else if (i != 1) {
            ((BoardView) ((ChainBlock) obj)).addTemporaryShape(this.shape);
        } else {
            ((BoardView) ((ChainBlock) obj)).addTemporaryShape(this.shape);
        }
    }

    /**
     * Only the image and type are kept; the object given to a_4 must be a BoardView implementing
     * ChainBlock, or the cast fails.
     */
    public ShapeInsertBlockV2(SelsaNoTool selsaNoTool, FlatImage flatImage, int i) {
        this.type = i;
        this.shape = flatImage;
    }
}
