/*
 * Removes a flat image, held as a temporary shape, from the board view passed to a_4. Every branch
 * makes the same removeTemporaryShape call, so the type does not change the result. The object
 * must be a BoardView implementing ChainBlock, or the cast fails.
 */
package app.selsano;

import com.dorvano.assistance.drawings.shapes.flat.FlatImage;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.syvonia.jfkit.data.Blocks;

public final class ShapeRemoveBlock implements Blocks.BlockWithObject {
    public final int type;
    public final SelsaNoTool creator;
    public final FlatImage shape;

    @Override
    public final void a_4(Object obj) {
        int i = this.type;
        if (i == 0) {
            ((BoardView) ((ChainBlock) obj)).removeTemporaryShape(this.shape);
        } else if (i != 1) {
            ((BoardView) ((ChainBlock) obj)).removeTemporaryShape(this.shape);
        } else {
            ((BoardView) ((ChainBlock) obj)).removeTemporaryShape(this.shape);
        }
    }

    public ShapeRemoveBlock(SelsaNoTool selsaNoTool, FlatImage flatImage, int i) {
        this.type = i;
        this.creator = selsaNoTool;
        this.shape = flatImage;
    }
}
