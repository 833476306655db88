/*
 * Runnable that ShapeManager posts to the main thread to act on one shape id: kind 0 cancels its
 * timer, kinds 1 and 2 post a SoundBlock that stops or starts its player, and any other kind
 * schedules its timer.
 */
package shapes;

public final class ManagerRunnable implements Runnable {
      public final int kind;
      public final ShapeManager manager;
      public final String id;

      public ManagerRunnable(final ShapeManager manager, final String id, final int kind) {
        this.kind = kind;
        this.manager = manager;
        this.id = id;
      }

      @Override
      public final void run() {
        switch (kind) {
          case 0:
            ShapeManager.runOnThread(manager, id);
            break;

          case 1:
            manager.postToView(new SoundBlock(manager, id, 0));
            break;

          case 2:
            manager.postToView(new SoundBlock(manager, id, 1));
            break;

          default:
            ShapeManager.scheduleTimer(manager, id);
        }
      }
    }
