/*
 * Keeps the annotations drawn on one board view: permanent shapes in a list and id map, temporary
 * ones in a separate pair, and the ids a caller asked to track for removeLastShape. Adding or
 * removing a shape updates these collections together, sets or clears the shape's listener, and
 * posts blocks through a weak view reference for bounds, redraw and event notifications.
 * Persistable shapes also get a per-id timer and sound player handled through ManagerRunnable on
 * the main thread, live pointers feed a debounced has-pointer flag, and layered shapes fill
 * indexedShapes, whose highest key drives the reported layer count.
 */
package shapes;

import android.media.MediaPlayer;
import android.util.SparseArray;

import com.dorvano.assistance.drawings.shapes.flat.AnimatedImageShape;
import com.dorvano.assistance.drawings.shapes.flat.BaseShape;
import com.dorvano.assistance.drawings.shapes.flat.FlatBlink;
import com.dorvano.assistance.drawings.shapes.flat.LivePointerShape;
import com.dorvano.assistance.drawings.shapes.flat.ShapeListener;
import com.dorvano.client.dependencies.webrtc.CallbackBlock;
import com.dorvano.client.dependencies.webrtc.WeakActionBlock;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.glasses.R;
import com.dorvano.roots.BaseLoggable;
import com.google.firebase.messaging.PointerRefreshTask;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;

import app.callback2.CallbackTask;
import app.callbacks.AppLog;
import app.device.MainThreadHandlers;
import app.device.ReleaseGuard;

import annotations.Annotation;
import models.LayerShape;
import models.ShapeWithRef;
import models.StrokeShape;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;

public final class ShapeManager extends BaseLoggable implements ShapeListener {
    /**
     * Used only by scheduleTimer, for the per-id timer of a persistable shape.
     */
    private static final long TIMER_DELAY_MS = 3000L;

    /**
     * Copied at construction. A shape's layer number is its layerId's position here plus one, so
     * position 0 gives layer 1 and 0 is free to mean no layer.
     */
    private final List<Integer> layerIndices;
    /**
     * Weak, so this manager does not keep the view alive; every block for the view goes through
     * postToView with this reference.
     */
    private final WeakReference<ToolChangeListener> viewRef;
    private final List<Annotation> shapes = new ArrayList<>();
    private final Map<String, Annotation> shapesById = new HashMap<>();
    private final List<Annotation> tempShapes = new ArrayList<>();
    private final Map<String, Annotation> tempShapesById = new HashMap<>();
    /**
     * Holds only ids added with track set, in insertion order. Re-adding an id moves it to the
     * end, because addShapeCore first removes the old entry through removeShape.
     */
    private final List<String> shapeIds = new ArrayList<>();
    /**
     * Maps layer number to shape; a later shape on the same layer replaces the earlier one.
     */
    private final SparseArray<Annotation> indexedShapes = new SparseArray<>();

    /**
     * Last count reported to the view, so updateLayerCount posts only when the count changes.
     */
    private int lastLayerCount;

    private final Map<String, LivePointerShape> pointers = new HashMap<>();
    private final Map<String, Timer> timers = new HashMap<>();

    /**
     * hasAnyPointer is the pointer presence last reported to the view; updateScheduled keeps at
     * most one delayed refresh pending.
     */
    private boolean hasAnyPointer;
    private boolean updateScheduled;

    /**
     * Sound players by shape id; startPlayer adds entries and stopPlayer drops them.
     */
    private final Map<String, MediaPlayer> players = new HashMap<>();

    /**
     * Shapes of these types get a per-id timer scheduled on add; on remove, the timer is cancelled
     * and any player is stopped.
     */
    public static boolean isPersistable(final Annotation shape) {
        return shape instanceof FlatBlink || shape instanceof StrokeShape;
    }

    /**
     * Creates the blink sound from the view's context, so the listener must be a BoardView, then
     * stores the player under the id and starts it.
     */
    public static void startPlayer(final ShapeManager manager, final String id, final ToolChangeListener view) {
        final MediaPlayer player = MediaPlayer.create(((BoardView) view).getContext(), R.raw.blink);
        manager.players.put(id, player);
        player.start();
    }

    /**
     * Clears updateScheduled so the next pointer change can post another refresh. It posts a
     * CallbackBlock only when pointer presence flipped: the first pointer added moves the flag
     * from false to true, and removing the last moves it back.
     */
    public static void refreshFlags(final ShapeManager manager) {
        manager.updateScheduled = false;
        final boolean found = !manager.pointers.isEmpty();
        if (manager.hasAnyPointer != found) {
            manager.hasAnyPointer = found;
            manager.postToView(new CallbackBlock(manager, found, 5));
        }
    }

    /**
     * Does nothing when no player exists for the id. Otherwise it stops, releases and forgets the
     * player, so finalize does not release it again.
     */
    public static void stopPlayer(final ShapeManager manager, final String id) {
        final Map<String, MediaPlayer> players = manager.players;
        final MediaPlayer player = players.get(id);
        if (player == null) {
            return;
        }
        player.stop();
        player.release();
        players.remove(id);
    }

    /**
     * Schedules a timer for this id that fires after {@value #TIMER_DELAY_MS} ms.
     */
    public static void scheduleTimer(ShapeManager manager, String id) {
        // The timer block gets only a weak reference, so a pending timer does not keep the manager
        // alive.
        final WeakReference<ShapeManager> mgrRef = new WeakReference<>(manager);
        manager.timers.put(id, Timers.schedule(TIMER_DELAY_MS, false, new WeakActionBlock(mgrRef, id, 4)));
    }

    /**
     * Stores the pointer by id, replacing any with the same id. A delayed refresh is posted only
     * if none is pending, so a burst of pointer updates within 500 ms costs one refresh.
     */
    public static void putPointer(final ShapeManager manager, final LivePointerShape shape) {
        manager.pointers.put(shape.id, shape);
        if (!manager.updateScheduled) {
            manager.updateScheduled = true;
            MainThreadHandlers.postDelayed(new PointerRefreshTask(9, manager), 500L);
        }
    }

    /**
     * Cancels and forgets the timer for the id; does nothing when none is scheduled.
     */
    public static void runOnThread(final ShapeManager manager, final String id) {
        final Map<String, Timer> timer1 = manager.timers;
        final Timer timer2 = timer1.get(id);
        if (timer2 != null) {
            timer2.cancel();
            timer1.remove(id);
        }
    }

    public ShapeManager(final BoardView view, final List<Integer> layerIndices) {
        viewRef = new WeakReference<>(view);
        // Copied, so later changes to the caller's list do not move shapes between layers.
        this.layerIndices = new ArrayList<>(layerIndices);
    }

    /**
     * Stores the shape through addShapeCore, then registers a live pointer and, for a shape that
     * isLayerShape accepts, indexes it under its layer number.
     */
    public final void addShape(final Annotation shape, final boolean track) {
        addShapeCore(shape, track);

        final LivePointerShape ptr = Utilities.castOrNull(LivePointerShape.class, shape);
        if (ptr != null) {
            putPointer(this, ptr);
        }

        if (isLayerShape(shape)) {
            // With layerIndices [7, 3] and layerId 3, indexOf gives 1 and layer becomes 2;
            // updateLayerCount then reports 3, one more than the highest key.
            int layer = 0;
            if (shape instanceof AnimatedImageShape) {
                final AnimatedImageShape image = (AnimatedImageShape) shape;
                final int index = layerIndices.indexOf(image.layerId);
                if (index != -1) {
                    layer = index + 1;
                }
            } else if (shape instanceof LayerShape) {
                final LayerShape layerShape = (LayerShape) shape;
                final int index2 = layerIndices.indexOf(layerShape.layerId);
                if (index2 != -1) {
                    layer = index2 + 1;
                }
            }
            if (layer != 0) {
                indexedShapes.put(layer, shape);
                updateLayerCount();
            }
        }

        AppLog.debugTagged(this, String.format(Locale.US,
                "Added local shape. [id = '%s']", shape.id));
    }

    /**
     * removeShape runs first, so an old shape with the same id is unhooked and dropped from
     * shapes, shapesById and shapeIds before the new one is stored.
     */
    public final void addShapeCore(Annotation shape, boolean track) {
        final String id = shape.id;
        removeShape(id);

        final BaseShape base = Utilities.castOrNull(BaseShape.class, shape);
        if (base != null) {
            base.setListener(this);
            postToView(new BoundsBlock(this, base, 0));
        }

        // Untracked shapes are still drawn, but removeLastShape never reaches them.
        if (track) {
            shapeIds.add(id);
        }

        shapes.add(shape);
        shapesById.put(id, shape);
        // Started here and stopped in removeShape, so each animation runs only while its shape is
        // stored.
        if (shape instanceof FlatBlink) {
            ((FlatBlink) shape).startBlinking();
        } else if (shape instanceof AnimatedImageShape) {
            ((AnimatedImageShape) shape).startAnimation();
        }

        // Schedules the shape's timer on the main thread through ManagerRunnable kind 3.
        if (isPersistable(shape)) {
            final String id1 = shape.id;
            MainThreadHandlers.runOnMainThread(new ManagerRunnable(this, id1, 3));
        }

        // Kind 1 is the only ShapeEventBlock kind that acts, so only permanent additions reach
        // notifyIfExpert.
        postToView(new ShapeEventBlock(this, shape, 1));
        notifyDrawingChanged(shape);
    }

    /**
     * Temporary shapes have their own list and map. They are never tracked, layered, timed or
     * registered as pointers, and removeTemporaryShape unhooks them.
     */
    public final void addTemporaryShape(final BaseShape shape) {
        final String id = shape.id;
        removeTemporaryShape(id);

        final BaseShape base = Utilities.castOrNull(BaseShape.class, shape);
        if (base != null) {
            base.setListener(this);
            postToView(new BoundsBlock(this, base, 0));
        }

        tempShapes.add(shape);
        tempShapesById.put(id, shape);
        postToView(new ShapeEventBlock(this, shape, 0));
        notifyDrawingChanged(shape);

        AppLog.debugTagged(
                this,
                String.format(Locale.US, "Added temporary local shape. [id = '%s']", id));
    }

    /**
     * Visits permanent shapes first with temporary false, then temporary ones with true. The
     * visitor must not add or remove shapes, since that changes the ArrayLists being iterated.
     */
    public final void forEachShape(final ShapeVisitor visitor) {
        for (final Annotation shape : shapes) {
            visitor.visit(shape, false);
        }

        for (final Annotation shape : tempShapes) {
            visitor.visit(shape, true);
        }
    }

    @Override
    public final String getLogTagPrefix() {
        return "ShapeManager";
    }

    public final boolean isPointerActive() {
        return hasAnyPointer;
    }

    /**
     * An AnimatedImageShape counts only while layerEnabled is set and its layerId is listed; a
     * LayerShape needs only a listed layerId.
     */
    public final boolean isLayerShape(final Annotation shape) {
        if (shape instanceof AnimatedImageShape) {
            final AnimatedImageShape image = ((AnimatedImageShape) shape);
            return image.layerEnabled && layerIndices.contains(image.layerId);
        }
        if (shape instanceof LayerShape) {
            final LayerShape layerShape = ((LayerShape) shape);
            return layerIndices.contains(layerShape.layerId);
        }
        return false;
    }

    /**
     * Blocks run through Utilities.runWithReferent with the weak view reference, never with a held
     * view.
     */
    public final void postToView(final Blocks.BlockWithObject block) {
        Utilities.runWithReferent(viewRef, block);
    }

    /**
     * Annotations that are not BaseShapes post nothing here; BaseShapes post BoundsBlock kind 1,
     * which invalidates the view.
     */
    public final void notifyDrawingChanged(final Annotation shape) {
        final BaseShape base = Utilities.castOrNull(
                BaseShape.class,
                shape);

        if (base != null) {
            postToView(new BoundsBlock(this, base, 1));
        }
    }

    public final void removeAllShapes() {
        // Iterates a copy because removeShape removes from shapes.
        for (final Annotation shape : new ArrayList<>(shapes)) {
            removeShape(shape.id);
        }
    }

    /**
     * Unknown ids return early, so a repeated removal does nothing.
     */
    public final void removeShape(final String id) {
        final Map<String, Annotation> shapesArg = shapesById;
        final Annotation shape = shapesArg.get(id);
        if (shape == null) {
            return;
        }

        final BaseShape base = Utilities.castOrNull(BaseShape.class, shape);
        if (base != null) {
            base.setListener(null);
        }

        // Releases the guard held in the shape's command field, if there is one.
        final ShapeWithRef shapeRef = Utilities.castOrNull(ShapeWithRef.class, shape);
        if (shapeRef != null) {
            final ReleaseGuard guard = shapeRef.command;
            if (guard != null) {
                guard.release();
            }
        }

        // Posts the stop-sound path (ManagerRunnable kind 1, which leads to SoundBlock kind 0),
        // then the timer cancel (kind 0), to the main thread.
        if (isPersistable(shape)) {
            final String id1 = shape.id;
            MainThreadHandlers.runOnMainThread(new ManagerRunnable(this, id1, 1));
        }

        if (isPersistable(shape)) {
            final String id1 = shape.id;
            MainThreadHandlers.runOnMainThread(new ManagerRunnable(this, id1, 0));
        }

        if (shape instanceof FlatBlink) {
            ((FlatBlink) shape).stopBlinking();
        } else if (shape instanceof AnimatedImageShape) {
            ((AnimatedImageShape) shape).stopAnimation();
        }

        // Removing a pointer uses the same debounced refresh as putPointer, so hasAnyPointer can
        // fall back to false.
        final LivePointerShape ptr = Utilities.castOrNull(LivePointerShape.class, shape);
        if (ptr != null) {
            pointers.remove(ptr.id);
            if (!updateScheduled) {
                updateScheduled = true;
                MainThreadHandlers.postDelayed(new PointerRefreshTask(9, this), 500L);
            }
        }

        if (isLayerShape(shape)) {
            final SparseArray<Annotation> arr = this.indexedShapes;

            // Keys are gathered first and removed afterwards, because removing inside the loop
            // could shift the positions that keyAt walks; every layer holding this shape is
            // cleared.
            final List<Integer> keys = new ArrayList<>();
            for (int i = 0; i < arr.size(); ++i) {
                final int key = arr.keyAt(i);
                if (Objects.equals(shape, arr.get(key))) {
                    keys.add(key);
                }
            }

            for (int k : keys) {
                arr.remove(k);
            }

            updateLayerCount();
        }

        // The shape leaves the collections only after every step above that reads it.
        shapesArg.remove(id);
        shapes.remove(shape);
        shapeIds.remove(id);
        notifyDrawingChanged(shape);
        postToView(new ShapeEventBlock(this, shape, 2));

        AppLog.debugTagged(this,
                String.format(Locale.US,
                        "Removed shape. [id = '%s']", id));
    }

    /**
     * Mirrors removeShape for temporary shapes: it unhooks the listener, drops the entry, redraws
     * and posts ShapeEventBlock kind 3, and ignores unknown ids.
     */
    public final void removeTemporaryShape(final String id) {
        final Map<String, Annotation> shapesArg = tempShapesById;
        final Annotation shape = shapesArg.get(id);
        if (shape == null) {
            return;
        }

        final BaseShape base = Utilities.castOrNull(BaseShape.class, shape);
        if (base != null) {
            base.setListener(null);
        }

        shapesArg.remove(id);
        tempShapes.remove(shape);
        notifyDrawingChanged(shape);
        postToView(new ShapeEventBlock(this, shape, 3));

        AppLog.debugTagged(this, String.format(Locale.US, "Removed temporary shape. [id = '%s']", id));
    }

    /**
     * Removes the most recently tracked id and returns it; when lastElement gives null, nothing is
     * removed and null is returned.
     */
    public final String removeLastShape() {
        final String id = Utilities.lastElement(shapeIds);
        if (id != null) {
            removeShape(id);
        }
        return id;
    }

    /**
     * The count is the highest key plus one, or 0 when there are none; for example, keys 1 and 4
     * give 5. CallbackTask kind 8 carries the new count to the view only when it changed.
     */
    public final void updateLayerCount() {
        final SparseArray<Annotation> arr = indexedShapes;
        int max = 0;
        for (int i = 0; i < arr.size(); ++i) {
            final int key = arr.keyAt(i);
            max = Math.max(max, key + 1);
        }

        if (lastLayerCount != max) {
            final int last = lastLayerCount;
            lastLayerCount = max;
            postToView(new CallbackTask(max, this, 8));
        }
    }

    /**
     * Stops and releases any players still in the map when the manager is collected.
     */
    @Override
    public final void finalize() throws Throwable {
        for (final MediaPlayer player : players.values()) {
            player.stop();
            player.release();
        }
        super.finalize();
    }
}
