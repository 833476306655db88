/*
 * View block for a shape's sound, sent by ManagerRunnable. Kind 0 stops and releases the shape's
 * player and ignores obj; other kinds start a new player from obj, which must be the BoardView
 * because startPlayer casts it.
 */
package shapes;

import com.syvonia.jfkit.data.Blocks;

public final class SoundBlock implements Blocks.BlockWithObject {
      public final int kind;
      public final ShapeManager manager;
      public final String id;

      public SoundBlock(final ShapeManager manager, final String id, final int kind) {
        this.kind = kind;
        this.manager = manager;
        this.id = id;
      }

      @Override
      public final void a_4(final Object obj) {
        switch (kind) {
          case 0: {
            ShapeManager.stopPlayer(manager, id);
            break;
          }

          default: {
            final ToolChangeListener view = (ToolChangeListener) obj;
            ShapeManager.startPlayer(manager, id, view);
          }
        }
      }
    }
