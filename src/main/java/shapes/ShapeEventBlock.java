/*
 * View block posted by ShapeManager after a shape change: kind 1 for a permanent addition, 0 for a
 * temporary one, and 2 and 3 for removals. Only kind 1 acts, calling notifyIfExpert on the board
 * view passed as obj.
 */
package shapes;

import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.syvonia.jfkit.data.Blocks;

import annotations.Annotation;

public final class ShapeEventBlock implements Blocks.BlockWithObject {
      public final int kind;
      public final ShapeManager manager;
      public final Annotation shape;

      public ShapeEventBlock(final ShapeManager manager, final Annotation shape, final int kind) {
        this.kind = kind;
        this.manager = manager;
        this.shape = shape;
      }

      @Override
      public final void a_4(final Object obj) {
        switch (kind) {
          case 1: {
            final BoardView view = ((BoardView) obj);
            view.notifyIfExpert(shape);
            break;
          }

          default:
            // nothing to do for the other kinds
            break;
        }
      }
    }
