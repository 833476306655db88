/*
 * View block that ShapeManager posts for a BaseShape. Kind 0 is posted when a shape is added and
 * copies the board view's drawing bounds into the shape. Any other kind is posted by
 * notifyDrawingChanged and asks the view to redraw through postInvalidate, which can be called off
 * the UI thread.
 */
package shapes;

import com.dorvano.assistance.drawings.shapes.flat.BaseShape;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;

public final class BoundsBlock implements Blocks.BlockWithObject {
      public final int kind;
      public final ShapeManager manager;
      public final BaseShape shape;

      public BoundsBlock(final ShapeManager manager, final BaseShape shape, final int kind) {
        this.kind = kind;
        this.manager = manager;
        this.shape = shape;
      }

      @Override
      public final void a_4(final Object obj) {
        switch (kind) {
          case 0: {
            final BoardView view = ((BoardView) obj);
            final Geometry.Rect bounds = view.getDrawingBounds();
            shape.setBounds(bounds);
            break;
          }

          default: {
            final BoardView view = ((BoardView) obj);
            view.postInvalidate();
          }
        }
      }
    }
