/*
 * Keeps and draws a set of annotation shapes (arrows, lines, live pointers, ovals, points, rects,
 * text and two markers) over a view whose size can change. Each shape is kept twice: a relative
 * form, which getAbsolute maps through the current drawing bounds, and an absolute copy in view
 * coordinates that onDraw paints. When the bounds change, through construction or onSizeChanged,
 * every absolute copy and both absolute markers are rebuilt from the relative forms, so the
 * relative list is what persists across resizes. Temporary shapes are held only in absolute form
 * and drawn above the lists. Live pointers are also indexed by ID, and a weakly held delegate is
 * told whenever the live-pointer-active flag flips.
 */
package com.dorvano.client.dependencies.webrtc.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.dorvano.client.dependencies.webrtc.data.shapes.ArrowShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.LineShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.LivePointerShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.MarkerShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.OvalShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.PointShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.RectShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.Shape;
import com.dorvano.client.dependencies.webrtc.data.shapes.TextShape;
import com.dorvano.logs.Logger;
import com.dorvano.roots.AppView;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.layout.Views;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;

// ---------------------------------------- //
// Class
// ---------------------------------------- //

public class CanvasView extends AppView {

    // MARK: Fields - Private

    private List<Shape> _absoluteShapes;
    /**
     * Held through a WeakReference so the view does not keep its delegate alive, and getDelegate
     * may therefore return null.
     */
    private WeakReference<Delegate> _delegate;
    /**
     * Starts as Geometry.RECT_ZERO and then follows Views.getViewBounds for this view, via
     * updateDrawingBounds.
     */
    private Geometry.Rect _drawingBounds;
    /**
     * True while a temporary live pointer is set or the live pointer map is non-empty. Only
     * changed through setLivePointerActive, so the delegate sees every flip.
     */
    private boolean _livePointerActive;
    /**
     * Live pointers keyed by unique ID, at most one per ID. The same shapes are also in the shape
     * lists, and removeShape keeps both places in step.
     */
    private Map<String, LivePointerShape> _livePointerShapes;
    /**
     * Derived from _localRelativeMarker; it is the one onDraw paints. It is never stored in the
     * shape lists.
     */
    private MarkerShape _localAbsoluteMarker;
    /**
     * Source form of the local marker; _localAbsoluteMarker is recomputed from it on each bounds
     * change.
     */
    private MarkerShape _localRelativeMarker;
    /**
     * Source list that updateAbsoluteShapes converts into _absoluteShapes. Shapes added in
     * absolute form are stored here as their relative conversion.
     */
    private List<Shape> _relativeShapes;
    /**
     * Remote counterpart of the local marker pair, derived and painted in the same way.
     */
    private MarkerShape _remoteAbsoluteMarker;
    private MarkerShape _remoteRelativeMarker;
    /**
     * The five temporary shapes below exist only in absolute form. They are not rebuilt when the
     * bounds change and clearShapes leaves them in place.
     */
    private ArrowShape _temporaryAbsoluteArrow;
    private LineShape _temporaryAbsoluteLine;
    private LivePointerShape _temporaryAbsoluteLivePointer;
    private OvalShape _temporaryAbsoluteOval;
    private RectShape _temporaryAbsoluteRect;

    // MARK: Properties - Public

    public List<Shape> getAbsoluteShapes() {
        // Returns the live list that onDraw iterates, not a copy. updateAbsoluteShapes clears and
        // refills it whenever the bounds change.
        return _absoluteShapes;
    }

    public boolean isLivePointerActive() {
        return _livePointerActive;
    }
    /**
     * Notifies the delegate only on a real change, so repeated updates with the same value cause
     * no callbacks.
     */
    private void setLivePointerActive(boolean livePointerActive) {

        // Verify Object Values
        if (_livePointerActive == livePointerActive) {
            return;
        }

        // Process Request
        _livePointerActive = livePointerActive;

        // Inform Delegate
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onLivePointerActiveValueChanged(this, livePointerActive);
        }
    }

    public Map<String, LivePointerShape> getLivePointerShapes() {
        return _livePointerShapes;
    }

    public MarkerShape getLocalAbsoluteMarker() {
        return _localAbsoluteMarker;
    }
    /**
     * Ignores relative markers and values equal to the current one, so redraws happen only on an
     * actual change.
     */
    private void setLocalAbsoluteMarker(MarkerShape localAbsoluteMarker) {

        // Verify Object Values
        if ((localAbsoluteMarker != null && localAbsoluteMarker.isRelative())
                || (Utilities.areObjectsEqual(_localAbsoluteMarker, localAbsoluteMarker))) {
            return;
        }

        // Process Request
        _localAbsoluteMarker = localAbsoluteMarker;

        // Redraw Canvas
        invalidate();
    }

    public MarkerShape getLocalRelativeMarker() {
        return _localRelativeMarker;
    }
    /**
     * Rejects absolute markers and unchanged values. The accepted marker is converted with the
     * current drawing bounds; null clears both the relative and absolute forms.
     */
    public void setLocalRelativeMarker(MarkerShape localRelativeMarker) {

        // Verify Object Values
        if ((localRelativeMarker != null && localRelativeMarker.isAbsolute())
                || (Utilities.areObjectsEqual(_localRelativeMarker, localRelativeMarker))) {
            return;
        }

        // Store Marker
        _localRelativeMarker = localRelativeMarker;

        // Convert Marker
        MarkerShape localAbsoluteMarker = (localRelativeMarker == null)
                ? null
                : localRelativeMarker.getAbsolute(getDrawingBounds());
        // Redraws through setLocalAbsoluteMarker, which invalidates only if the converted marker
        // differs from the one shown.
        setLocalAbsoluteMarker(localAbsoluteMarker);
    }

    public List<Shape> getRelativeShapes() {
        return _relativeShapes;
    }

    public MarkerShape getRemoteAbsoluteMarker() {
        return _remoteAbsoluteMarker;
    }
    private void setRemoteAbsoluteMarker(MarkerShape remoteAbsoluteMarker) {

        // Verify Object Values
        if ((remoteAbsoluteMarker != null && remoteAbsoluteMarker.isRelative())
                || (Utilities.areObjectsEqual(_remoteAbsoluteMarker, remoteAbsoluteMarker))) {
            return;
        }

        // Process Request
        _remoteAbsoluteMarker = remoteAbsoluteMarker;

        // Redraw Canvas
        invalidate();
    }

    public MarkerShape getRemoteRelativeMarker() {
        return _remoteRelativeMarker;
    }
    /**
     * Mirrors setLocalRelativeMarker for the remote marker, and clears it the same way when passed
     * null.
     */
    public void setRemoteRelativeMarker(MarkerShape remoteRelativeMarker) {

        // Verify Object Values
        if ((remoteRelativeMarker != null && remoteRelativeMarker.isAbsolute())
                || (Utilities.areObjectsEqual(_remoteRelativeMarker, remoteRelativeMarker))) {
            return;
        }

        // Store Marker
        _remoteRelativeMarker = remoteRelativeMarker;

        // Convert Marker
        MarkerShape remoteAbsoluteMarker = (remoteRelativeMarker == null)
                ? null
                : remoteRelativeMarker.getAbsolute(getDrawingBounds());
        setRemoteAbsoluteMarker(remoteAbsoluteMarker);
    }

    public LineShape getTemporaryAbsoluteLine() {
        return _temporaryAbsoluteLine;
    }
    /**
     * Like the other temporary setters, this accepts only absolute shapes or null and redraws only
     * when the value changes. It never touches the shape lists.
     */
    public void setTemporaryAbsoluteLine(LineShape temporaryAbsoluteLine) {

        // Verify Object Values
        if ((temporaryAbsoluteLine != null && temporaryAbsoluteLine.isRelative())
                || (Utilities.areObjectsEqual(_temporaryAbsoluteLine, temporaryAbsoluteLine))) {
            return;
        }

        // Process Request
        _temporaryAbsoluteLine = temporaryAbsoluteLine;

        // Redraw Canvas
        invalidate();
    }

    public LivePointerShape getTemporaryAbsoluteLivePointer() {
        return _temporaryAbsoluteLivePointer;
    }
    /**
     * Unlike the other temporary setters, this also refreshes the live-pointer-active flag.
     * Setting a pointer while the map is empty flips the flag to true and notifies the delegate.
     */
    public void setTemporaryAbsoluteLivePointer(LivePointerShape temporaryAbsoluteLivePointer) {

        // Verify Object Values
        if ((temporaryAbsoluteLivePointer != null && temporaryAbsoluteLivePointer.isRelative())
                || (Utilities.areObjectsEqual(_temporaryAbsoluteLivePointer, temporaryAbsoluteLivePointer))) {
            return;
        }

        // Process Request
        _temporaryAbsoluteLivePointer = temporaryAbsoluteLivePointer;

        // Update Live Pointer Active Value
        updateLivePointerActiveValue();

        // Redraw Canvas
        invalidate();
    }

    public OvalShape getTemporaryAbsoluteOval() {
        return _temporaryAbsoluteOval;
    }
    public void setTemporaryAbsoluteOval(OvalShape temporaryAbsoluteOval) {

        // Verify Object Values
        if ((temporaryAbsoluteOval != null && temporaryAbsoluteOval.isRelative())
                || (Utilities.areObjectsEqual(_temporaryAbsoluteOval, temporaryAbsoluteOval))) {
            return;
        }

        // Process Request
        _temporaryAbsoluteOval = temporaryAbsoluteOval;

        // Redraw Canvas
        invalidate();
    }

    public RectShape getTemporaryAbsoluteRect() {
        return _temporaryAbsoluteRect;
    }
    public void setTemporaryAbsoluteRect(RectShape temporaryAbsoluteRect) {

        // Verify Object Values
        if ((temporaryAbsoluteRect != null && temporaryAbsoluteRect.isRelative())
                || (Utilities.areObjectsEqual(_temporaryAbsoluteRect, temporaryAbsoluteRect))) {
            return;
        }

        // Process Request
        _temporaryAbsoluteRect = temporaryAbsoluteRect;

        // Redraw Canvas
        invalidate();
    }

    public ArrowShape getTemporaryAbsoluteArrow() {
        return _temporaryAbsoluteArrow;
    }
    public void setTemporaryAbsoluteArrow(ArrowShape temporaryAbsoluteArrow) {

        // Verify Object Values
        if ((temporaryAbsoluteArrow != null && temporaryAbsoluteArrow.isRelative())
                || (Utilities.areObjectsEqual(_temporaryAbsoluteArrow, temporaryAbsoluteArrow))) {
            return;
        }

        // Process Request
        _temporaryAbsoluteArrow = temporaryAbsoluteArrow;

        // Redraw Canvas
        invalidate();
    }

    public Delegate getDelegate() {
        // May return null when no delegate was set or the referent is gone, so callers must check.
        return Utilities.unwrapObject(_delegate);
    }
    public void setDelegate(Delegate delegate) {
        // The delegate is wrapped weakly, so the caller must keep its own strong reference for
        // callbacks to keep arriving.
        _delegate = Utilities.weakWrapObject(delegate);
    }

    public Geometry.Rect getDrawingBounds() {
        return _drawingBounds;
    }
    /**
     * Equal bounds return early, so a size change that yields the same rectangle does not rebuild
     * the absolute shapes.
     */
    private void setDrawingBounds(Geometry.Rect drawingBounds) {

        // Verify Object Values
        if (Utilities.areObjectsEqual(_drawingBounds, drawingBounds)) {
            return;
        }

        // Process Request
        _drawingBounds = drawingBounds;
        // Each accepted bounds change is logged at warning level before the shapes are rebuilt.
        Logger.logWarning(getLogTag(), "Bounds:" + _drawingBounds.toString());

        // Update Absolute Shapes
        updateAbsoluteShapes();
    }

    // MARK: Methods - Public

    public Shape updateShapeForID(String shapeID, Geometry.Point3D point3D) {

        // Find Shape In Canvas
        Shape shape = null;
        // Searches relative shapes in insertion order with case-sensitive matching and stops at
        // the first match, unlike getShapeForID, which ignores case and returns the last match.
        for (Shape currentShape : _relativeShapes) {

            // Check If Right Shape
            if (Objects.equals(currentShape.getUniqueID(), shapeID)) {

                // Update Shape Point
                shape = currentShape;
                // Mutates the stored relative shape in place; its absolute copy only reflects this
                // after the rebuild below.
                shape.setAnchor3D(point3D);
                break;
            }
        }

        // Update Absolute Shapes
        updateAbsoluteShapes();

        // Returns null when no shape has the ID, though the absolute shapes are still rebuilt in
        // that case.
        return shape;
    }

    // MARK: Methods - Private - Initializers

    private static void initialize(Context context, CanvasView canvasView) {

        // Canvas Arrays
        canvasView._absoluteShapes = new ArrayList<>();
        // The lists and map must exist before updateDrawingBounds runs, because a bounds change
        // calls updateAbsoluteShapes, which reads both lists.
        canvasView._drawingBounds = Geometry.RECT_ZERO;
        canvasView._livePointerShapes = new HashMap<>();
        canvasView._relativeShapes = new ArrayList<>();

        // Update Drawing Bounds
        canvasView.updateDrawingBounds();
    }

    // MARK: Lifecycle - Public

    public CanvasView(Context context) {
        super(context);
        // Every constructor ends in initialize, so fields are ready before any public method or
        // onSizeChanged runs.
        initialize(context, this);
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, this);
    }

    public CanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, this);
    }

    public CanvasView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, this);
    }

    // MARK: Methods - Public - Main

    public void addArrow(ArrowShape arrow) {
        addShape(arrow);
    }

    public void addLine(LineShape line) {
        addShape(line);
    }

    /**
     * Replaces any pointer already stored under the same ID and updates the active flag once at
     * the end. A pointer with a null ID is dropped without any change.
     */
    public void addLivePointer(LivePointerShape livePointer) {

        // Verify Live Pointer
        String livePointerID = livePointer.getUniqueID();
        if (livePointerID == null) {
            return;
        }

        // Remove Duplicate If Necessary
        Map<String, LivePointerShape> livePointerShapes = getLivePointerShapes();
        LivePointerShape existingLivePointer = livePointerShapes.get(livePointerID);
        if (existingLivePointer != null) {
            // Removes the old pointer without updating the flag, because the new pointer is stored
            // under the same ID right after. For example, replacing the only pointer leaves the
            // map size at 1, so the flag never flickers to false.
            removeShape(livePointerID, false);
        }

        // Store Live Pointer
        livePointerShapes.put(livePointerID, livePointer);

        // Add Live Pointer
        addShape(livePointer);

        // Update Live Pointer Active Value
        updateLivePointerActiveValue();
    }

    public void addOval(OvalShape oval) {
        addShape(oval);
    }

    public void addPoint(PointShape point) {
        addShape(point);
    }

    public void addRect(RectShape rect) {
        addShape(rect);
    }

    /**
     * Stores the given shape in the list matching its form and a conversion through the current
     * bounds in the other. For example, an absolute shape added while the bounds are RECT_ZERO is
     * kept as-is for drawing, but its relative conversion, made with those zero bounds, is what
     * later rebuilds use.
     */
    private void addShape(Shape shape) {

        // Process Shape
        if (shape.isAbsolute()) {

            // Add Absolute Shape
            getAbsoluteShapes().add(shape);

            // Add Relative Shape
            getRelativeShapes().add(shape.getRelative(getDrawingBounds()));
        }
        else {

            // Add Absolute Shape
            getAbsoluteShapes().add(shape.getAbsolute(getDrawingBounds()));

            // Add Relative Shape
            getRelativeShapes().add(shape);
        }

        // Redraw Canvas
        invalidate();
    }

    public void addText(TextShape text) {
        addShape(text);
    }

    /**
     * Clears both markers, both lists and the live pointer map, but not the temporary shapes.
     */
    public void clearShapes() {

        // Clean Markers
        setLocalRelativeMarker(null);
        // Clearing a marker through its setter also clears the absolute copy and invalidates.
        setRemoteRelativeMarker(null);

        // Clean Shapes
        getRelativeShapes().clear();
        getAbsoluteShapes().clear();

        // Clean Live Pointers
        getLivePointerShapes().clear();
        // The flag stays true after clearing if a temporary live pointer is still set.
        updateLivePointerActiveValue();

        // Redraw Canvas
        invalidate();
    }

    /**
     * Searches relative shapes from newest to oldest, matching IDs case-insensitively, so the most
     * recently added duplicate wins. shapeID must not be null, because equalsIgnoreCase is called
     * on it.
     */
    public Shape getShapeForID(String shapeID) {

        // Iterate Over Shapes
        List<Shape> shapes = getRelativeShapes();
        for (ListIterator<Shape> iterator = shapes.listIterator(shapes.size()); iterator.hasPrevious();) {
            Shape shape = iterator.previous();

            // Check If Same Shape
            if (shapeID.equalsIgnoreCase(shape.getUniqueID())) {
                return shape;
            }
        }

        return null;
    }

    /**
     * Redraws after the held temporary arrow has changed in place, a case the setter does not
     * redraw. This does nothing when no temporary arrow is set; the other redrawTemporary methods
     * behave the same way for their shapes.
     */
    public void redrawTemporaryArrow() {

        // Verify Temporary Arrow
        ArrowShape temporaryArrow = getTemporaryAbsoluteArrow();
        if (temporaryArrow == null) {
            return;
        }

        // Redraw Temporary Arrow
        invalidate();
    }

    public void redrawTemporaryLine() {

        // Verify Temporary Line
        LineShape temporaryLine = getTemporaryAbsoluteLine();
        if (temporaryLine == null) {
            return;
        }

        // Redraw Temporary Line
        invalidate();
    }

    public void redrawTemporaryLivePointer() {

        // Verify Temporary Live Pointer
        LivePointerShape temporaryLivePointer = getTemporaryAbsoluteLivePointer();
        if (temporaryLivePointer == null) {
            return;
        }

        // Redraw Temporary Live Pointer
        invalidate();
    }

    public void redrawTemporaryOval() {

        // Verify Temporary Oval
        OvalShape temporaryOval = getTemporaryAbsoluteOval();
        if (temporaryOval == null) {
            return;
        }

        // Redraw Temporary Oval
        invalidate();
    }

    public void redrawTemporaryRect() {

        // Verify Temporary Rect
        RectShape temporaryRect = getTemporaryAbsoluteRect();
        if (temporaryRect == null) {
            return;
        }

        // Redraw Temporary Rect
        invalidate();
    }

    /**
     * Public removal always refreshes the live-pointer-active flag when a live pointer is removed.
     */
    public Shape removeShape(String shapeID) {
        return removeShape(shapeID, true);
    }
    /**
     * Checks the local marker first, then the remote marker, and only then the map and lists. A
     * marker whose ID matches is removed in place of any listed shape. Returns the removed
     * relative shape or marker, or null when nothing matched.
     */
    private Shape removeShape(String shapeID, boolean updateLivePointerActive) {

        // Check Local Marker
        MarkerShape localRelativeMarker = getLocalRelativeMarker();
        Shape removedShape;
        if (localRelativeMarker != null && Utilities.areObjectsEqual(localRelativeMarker.getUniqueID(), shapeID)) {
            setLocalRelativeMarker(null);
            removedShape = localRelativeMarker;
        }

        // Check Remote Marker
        else if (((removedShape
                = getRemoteRelativeMarker()) != null)
                && Utilities.areObjectsEqual(removedShape.getUniqueID(), shapeID)) {
            // Here removedShape already holds the remote marker, assigned inside the condition
            // above.
            setRemoteRelativeMarker(null);
        }

        // Remove Other Shape
        else {

            // Clear Shape From Live Pointers
            if (getLivePointerShapes().remove(shapeID) != null) {
                // addLivePointer passes false to defer this update until the replacement pointer
                // is stored.
                if (updateLivePointerActive) {
                    updateLivePointerActiveValue();
                }
            }

            // Remove Shape
            List<Shape> relativeShapes = getRelativeShapes();
            // Resets removedShape, which may still hold a remote marker whose ID did not match.
            removedShape = null;
            for (Shape shape : relativeShapes) {
                if (Utilities.areObjectsEqual(shape.getUniqueID(), shapeID)) {
                    removedShape = shape;
                    // Removing inside the for-each is only possible because the loop breaks
                    // immediately after, before the iterator advances again.
                    relativeShapes.remove(shape);
                    break;
                }
            }
            List<Shape> absoluteShapes = getAbsoluteShapes();
            for (Shape shape : absoluteShapes) {
                if (Utilities.areObjectsEqual(shape.getUniqueID(), shapeID)) {
                    absoluteShapes.remove(shape);
                    // Uses postInvalidate, which, unlike invalidate, may be called off the UI
                    // thread. No redraw is scheduled when no absolute shape matched.
                    postInvalidate();
                    break;
                }
            }
        }

        return removedShape;
    }

    /**
     * Re-derives one absolute copy from its relative shape after that shape was changed in place.
     * If the relative shape is gone, the stale absolute copy is removed instead.
     */
    public void updateAbsoluteShape(String shapeID) {

        // Iterate Over Absolute Shapes
        List<Shape> absoluteShapes = getAbsoluteShapes();
        int absoluteIndex = -1;
        for (Shape shape : absoluteShapes) {
            if (Utilities.areObjectsEqual(shape.getUniqueID(), shapeID)) {
                // indexOf looks the shape up again by equality rather than counting during the
                // loop, so it returns the first equal element.
                absoluteIndex = absoluteShapes.indexOf(shape);
                break;
            }
        }

        // Verify Relative Shape
        Shape relativeShape = getShapeForID(shapeID);
        // Relative lookup uses getShapeForID, which is case-insensitive and takes the newest
        // match, while the absolute search above is exact and takes the first.
        if (relativeShape == null) {

            // Remove Absolute Shape If Necessary
            if (absoluteIndex != -1) {
                absoluteShapes.remove(absoluteIndex);
                postInvalidate();
            }
            return;
        }

        // Process Request
        Shape updatedAbsoluteShape = relativeShape.getAbsolute(getDrawingBounds());
        // A missing absolute copy is appended, so it is drawn above all existing shapes. An
        // existing copy is replaced in place and keeps its drawing order.
        if (absoluteIndex == -1) {
            absoluteShapes.add(updatedAbsoluteShape);
        }
        else {
            absoluteShapes.set(absoluteIndex, updatedAbsoluteShape);
        }

        // Redraw Canvas
        postInvalidate();
    }

    /**
     * Rebuilds every absolute shape and both absolute markers from their relative forms using one
     * snapshot of the bounds, then redraws unconditionally.
     */
    private void updateAbsoluteShapes() {

        // Get Absolute and Relative Arrays
        List<Shape> absoluteShapes = getAbsoluteShapes();
        List<Shape> relativeShapes = getRelativeShapes();
        // The absolute list is cleared first, so absolute copies added directly, or appended by
        // updateAbsoluteShape, end up in the same order as the relative list.
        absoluteShapes.clear();

        // Add Each Relative Shape To Absolute Array
        Geometry.Rect drawingBounds = getDrawingBounds();
        for (Shape shape : relativeShapes) {
            absoluteShapes.add(shape.getAbsolute(drawingBounds));
        }

        // Update Markers
        MarkerShape relativeLocalMarker = getLocalRelativeMarker();
        // The absolute marker setter skips the redraw for an unchanged marker, which is why
        // invalidate is still called at the end.
        setLocalAbsoluteMarker(relativeLocalMarker == null
                ? null
                : relativeLocalMarker.getAbsolute(drawingBounds));
        MarkerShape relativeRemoteMarker = getRemoteRelativeMarker();
        setRemoteAbsoluteMarker(relativeRemoteMarker == null
                ? null
                : relativeRemoteMarker.getAbsolute(drawingBounds));

        // Redraw Canvas
        invalidate();
    }

    /**
     * The flag is true when either source has a pointer. For example, with no temporary pointer
     * and two map entries it is true; removing both entries makes it false and notifies the
     * delegate.
     */
    private void updateLivePointerActiveValue() {
        setLivePointerActive(
                getTemporaryAbsoluteLivePointer() != null
                || !getLivePointerShapes().isEmpty());
    }

    // MARK: Lifecycle - Override

    @Override
    protected void onDraw(Canvas canvas) {
        // Paint order sets stacking: listed shapes first, then the temporary arrow, line, live
        // pointer, oval and rect, and the local and remote markers last, so markers appear on top.
        super.onDraw(canvas);

        // Get Appropriate Context
        Context context = getContext();
        // Drawing is skipped without a Context, since every shape needs one to draw.
        if (context == null) {
            return;
        }

        // Draw Absolute Shapes On Canvas
        for (Shape shape : getAbsoluteShapes()) {
            shape.drawInCanvas(context, canvas);
        }

        // Draw Temporary Arrow If Necessary
        ArrowShape temporaryArrow = getTemporaryAbsoluteArrow();
        if (temporaryArrow != null) {
            temporaryArrow.drawInCanvas(context, canvas);
        }

        // Draw Temporary Line If Necessary
        LineShape temporaryLine = getTemporaryAbsoluteLine();
        if (temporaryLine != null) {
            temporaryLine.drawInCanvas(context, canvas);
        }

        // Draw Temporary Live Pointer If Necessary
        LivePointerShape temporaryLivePointer = getTemporaryAbsoluteLivePointer();
        if (temporaryLivePointer != null) {
            temporaryLivePointer.drawInCanvas(context, canvas);
        }

        // Draw Temporary Oval If Necessary
        OvalShape temporaryOval = getTemporaryAbsoluteOval();
        if (temporaryOval != null) {
            temporaryOval.drawInCanvas(context, canvas);
        }

        // Draw Temporary Rectangle If Necessary
        RectShape temporaryRect = getTemporaryAbsoluteRect();
        if (temporaryRect != null) {
            temporaryRect.drawInCanvas(context, canvas);
        }

        // Draw Local Marker If Necessary
        MarkerShape localMarker = getLocalAbsoluteMarker();
        if (localMarker != null) {
            localMarker.drawInCanvas(context, canvas);
        }

        // Draw Remote Marker If Necessary
        MarkerShape remoteMarker = getRemoteAbsoluteMarker();
        if (remoteMarker != null) {
            remoteMarker.drawInCanvas(context, canvas);
        }
    }

    /**
     * Every size change goes through updateDrawingBounds, which keeps the absolute shapes matched
     * to the new view size.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Update Drawing Bounds
        updateDrawingBounds();
    }

    // MARK: Methods - Private - Accessor Methods

    private void updateDrawingBounds() {
        // Routing through setDrawingBounds means unchanged bounds are ignored, while new bounds
        // trigger a full absolute rebuild and a redraw.
        setDrawingBounds(Views.getViewBounds(this));
    }

    // ---------------------------------------- //
    // Interfaces
    // ---------------------------------------- //

    // MARK: Interfaces

    // Delegate
    public interface Delegate {

        // MARK: Methods - Public

        void onLivePointerActiveValueChanged(CanvasView canvasView, boolean livePointerActive);
    }
}
