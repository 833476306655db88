/*
 * Turns touch gestures into drawn annotations on an overlay and keeps the resulting shapes in a
 * ShapeManager. Each gesture goes to the TouchDispatcher and comes back through the gesture
 * callbacks. Those callbacks pick a behavior from the selected ShapeIcon and call one of three
 * shape creators (flat, 3D V1 or 3D V2), chosen on each call from is3DMode and useV2Creator.
 * onScrollStart records the tool in touchTool, onScroll and onTouchEnd use that stored tool, and
 * onTouchEnd clears it. Bounds, projection matrix and drawing are pushed to every shape through
 * ShapeManager.forEachShape, while colors and shape notifications go through a weakly held
 * BoardActions delegate.
 */
package com.dorvano.client.dependencies.webrtc.views;

import app.dispatch.CallbackDispatcher;

import android.content.Context;

import com.dorvano.client.dependencies.webrtc.AssistanceView;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.device.GestureCallback;
import app.device.MainThreadHandlers;
import app.device.ResourceCache;
import app.device.TouchDispatcher;
import app.selsano.BoardShapeTarget;
import app.selsano.BoardShapeTargetV2;
import app.selsano.SelsaNoTool;
import app.selsano.Shape2DCreator;
import app.selsano.Shape3DCreatorV1;
import app.selsano.Shape3DCreatorV2;
import app.selsano.ShapeRenderListener;
import app.selsano.ShapeTouchListener;
import app.ui.callbacks.ActionBlock;
import shapes.ManagerRunnable;
import shapes.ShapeIcon;
import shapes.ShapeManager;
import shapes.ToolChangeListener;

import annotations.Annotation;
import drawing.Label;

import com.dorvano.assistance.drawings.shapes.flat.BaseShape;
import com.dorvano.assistance.drawings.shapes.flat.LivePointerShape;
import com.dorvano.client.glasses.R;
import com.dorvano.roots.BaseOverlayView;
import com.dorvano.video.InputManager;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;

import factories.LabelFactory;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Locale;

/**
 * Each creator is built with this view, and the view is the ShapeManager's owner, so the creators
 * and the manager report back through the listener and target interfaces implemented here.
 */
public class BoardView extends BaseOverlayView implements GestureCallback,
        ShapeTouchListener, BoardShapeTargetV2, BoardShapeTarget, ShapeRenderListener,
        ToolChangeListener, View.OnTouchListener
{

    /**
     * When true, a single tap with BLINK or a double tap with any tool calls the current creator's
     * onPressed.
     */
    public boolean pressEnabled;
    /**
     * Selects a 3D creator instead of the flat one. It is read again on every getShapeCreator
     * call, so it should not change between the start and end of one drag.
     */
    public boolean is3DMode;
    /**
     * Only matters in 3D mode, where it picks Shape3DCreatorV2 over V1. In onDraw it is also one
     * of the three conditions for expert drawing.
     */
    public boolean useV2Creator;
    /**
     * Allows free drawing with the flat creator when a drag starts with no tool selected.
     */
    public boolean selsaNoEnabled;
    /**
     * Kept as the array the caller passed, not a copy, and handed to every shape when its contents
     * change.
     */
    private float[] arViewProjectionMatrix;
    /**
     * Also mirrored into shape3DCreatorV2.continuous. Outside this mode, points sent to the
     * delegate or the call screen are converted with toFramePoint.
     */
    private boolean expertModeActive;
    private Geometry.Rect drawingBounds = Geometry.d;
    private TouchDispatcher touchDispatcher;
    private Shape2DCreator flatCreator;
    private Shape3DCreatorV1 shape3DCreatorV1;
    private Shape3DCreatorV2 shape3DCreatorV2;
    private WeakReference<BoardActions> delegateRef;
    private ShapeManager shapeManager;
    /**
     * Tool selected by the caller. It is read at gesture start and on taps.
     */
    private ShapeIcon activeTool;
    /**
     * Tool captured at drag start, so a drag continues with the same tool even if activeTool
     * changes mid-gesture. It is null between drags, and also during a drag with no tool or with a
     * tool that has no drag behavior.
     */
    private ShapeIcon touchTool;

    /**
     * Next number for the digit-mark tool. setDigit keeps it at 1 or more, and values above
     * MAX_DIGIT place nothing.
     */
    private int digit = 1;

    private static final int MAX_DIGIT = 9;

    /**
     * Passed unchanged to every shape's draw callback in onDraw.
     */
    public static final int DEFAULT_FLAGS;

    static
    {
        DEFAULT_FLAGS = 0;
    }

    /**
     * Touches reach the dispatcher through onTouch, and the dispatcher has this view as its
     * listener, so its gesture callbacks come back here. The ShapeManager is built with the
     * numbers 1 through 9. updateBounds runs here while the view may still have no size, and
     * onLayout runs it again.
     */
    public BoardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TouchDispatcher gtl = new TouchDispatcher(context);
        gtl.setListener(this);
        Shape2DCreator flatCreator = new Shape2DCreator(this);
        touchDispatcher = gtl;
        this.flatCreator = flatCreator;
        shape3DCreatorV1 = new Shape3DCreatorV1(this);
        shape3DCreatorV2 = new Shape3DCreatorV2(this);
        shapeManager = new ShapeManager(this, Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9));
        setOnTouchListener(this);
        updateBounds();
    }

    /**
     * The equality check means shapes are told about new bounds only when the bounds actually
     * change, not on every layout pass.
     */
    private void setDrawingBounds(Geometry.Rect bounds)
    {
        if (drawingBounds.equals(bounds))
        {
            return;
        }
        drawingBounds = bounds;
        shapeManager.forEachShape(new CallbackDispatcher(14, bounds));
    }

    /**
     * Reads activeTool, not touchTool, so it reflects the current selection. Tools without an
     * image (pencil, oval, rect, straight arrow, digit mark and others) fall to default and give
     * null, which callers treat as "draw nothing".
     */
    private Integer getImageShapeDrawableIDForCurrentTool()
    {
        ShapeIcon tool = getActiveTool();
        if (tool == null)
        {
            return null;
        }
        switch (tool)
        {
            case ARROW_SPINNING_CLOCKWISE:
                return R.drawable.assistance_drawing_arrow_spinning_clockwise;
            case ARROW_SPINNING_COUNTERCLOCKWISE:
                return R.drawable.assistance_drawing_arrow_spinning_counterclockwise;
            case SHAPES_X:
                return R.drawable.assistance_toolbar_button_drawing_tool_shape_x_on_image;
            case SHAPES_V:
                return R.drawable.assistance_toolbar_button_drawing_tool_shape_v_on_image;
            case SHAPES_QUESTION_MARK:
                return R.drawable.assistance_toolbar_button_drawing_tool_shape_question_mark_on_image;
            case ALARM_CIRCLE_BOOTS:
                return R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_boots_on_image;
            case ALARM_CIRCLE_EAR_PROTECTION:
                return R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_ear_protection_on_image;
            case ALARM_CIRCLE_EYE_PROTECTION:
                return R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_eye_protection_on_image;
            case ALARM_CIRCLE_GLOVES:
                return R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_gloves_on_image;
            case ALARM_RECT_HARMFUL:
                return R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_harmful_on_image;
            case ALARM_RECT_TOXIC:
                return R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_toxic_on_image;
            case ALARM_TRIANGLE_DANGER_1:
                return R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_1_on_image;
            case ALARM_TRIANGLE_DANGER_2:
                return R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_2_on_image;
            case ALARM_TRIANGLE_FALLING:
                return R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_falling_on_image;
            case ALARM_TRIANGLE_FLAMMABLE:
                return R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_flammable_on_image;
            case ALARM_TRIANGLE_HIGH_VOLTAGE:
                return R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_high_voltage_on_image;
            case ALARM_TRIANGLE_HOT_SURFACE:
                return R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_hot_surface_on_image;
            case ALARM_TRIANGLE_TRIPPING:
                return R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_tripping_on_image;
            default:
                return null;
        }
    }

    /**
     * Flat drawing always uses the 2D creator. In 3D mode useV2Creator picks V2 over V1. For
     * example, is3DMode true with useV2Creator false gives shape3DCreatorV1.
     */
    private SelsaNoTool getShapeCreator()
    {
        if (!is3DMode)
        {
            return flatCreator;
        }
        if (useV2Creator)
        {
            return shape3DCreatorV2;
        }
        return shape3DCreatorV1;
    }

    /**
     * The delegate is held through a WeakReference, so this can yield null once the delegate is
     * gone, and callers check for that.
     */
    public BoardActions getDelegate()
    {
        return (BoardActions) Utilities.p(delegateRef);
    }

    public final String getLastShapeId()
    {
        return shapeManager.removeLastShape();
    }

    public final void dispatchToDelegate(boolean value)
    {
        Utilities.q(delegateRef, new CallbackDispatcher(this, value));
    }

    @Override
    public String getLogTagPrefix()
    {
        return "BoardView";
    }

    public float[] getARViewProjectionMatrix()
    {
        return arViewProjectionMatrix;
    }

    /**
     * Arrays.equals accepts null on either side, so setting null twice, or a new array with the
     * same contents, sends nothing to the shapes.
     */
    public void setARViewProjectionMatrix(float[] arViewProjectionMatrix)
    {
        if (Arrays.equals(this.arViewProjectionMatrix, arViewProjectionMatrix))
        {
            return;
        }
        this.arViewProjectionMatrix = arViewProjectionMatrix;
        float[] mvp = getARViewProjectionMatrix();
        CallbackDispatcher callback = new CallbackDispatcher(13, mvp);
        shapeManager.forEachShape(callback);
    }

    public ShapeIcon getActiveTool()
    {
        return activeTool;
    }

    public Geometry.Rect getDrawingBounds()
    {
        return drawingBounds;
    }

    /**
     * Gives null when no delegate is attached. Otherwise it gives the delegate's fill color.
     */
    public Integer getShapePrimaryColor()
    {
        BoardActions delegate = getDelegate();
        if (delegate == null)
        {
            return null;
        }
        return delegate.getFillColor();
    }

    /**
     * Gives null when no delegate is attached. Otherwise it gives the delegate's stroke color.
     */
    public Integer getShapeSecondaryColor()
    {
        BoardActions delegate = getDelegate();
        if (delegate == null)
        {
            return null;
        }
        return delegate.getStrokeColor();
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Expert drawing needs all three flags. For example, 3D mode with V1 in expert mode still
        // draws the normal way.
        boolean is3DExpert = is3DMode && useV2Creator && expertModeActive;
        Context context = getContext();
        Geometry.Rect bounds = getDrawingBounds();
        // This CallbackDispatcher comes from the views package and differs from the imported one
        // used elsewhere in this class. Each shape gets the context, canvas, bounds and flags so
        // it can draw itself.
        com.dorvano.client.dependencies.webrtc.views.CallbackDispatcher callback = new com.dorvano.client.dependencies.webrtc.views.CallbackDispatcher(is3DExpert, context, canvas, bounds, DEFAULT_FLAGS);
        shapeManager.forEachShape(callback);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Padding and size are only final after layout, so the drawing bounds are recomputed here,
        // and shapes are told only if the bounds changed.
        updateBounds();
    }

    @Override
    public final void onTouchEnd(MotionEvent e)
    {
        // Uses the tool captured at drag start rather than activeTool, so the end matches
        // whichever begin call ran.
        ShapeIcon tool = this.touchTool;
        if (tool == null)
        {
            // A drag with no tool uses the flat creator's free-drawing path. The stroke ends here
            // whether or not selsaNoEnabled started it.
            flatCreator.endDrawing();
            return;
        }
        Geometry.Point point = toPoint(e);
        // Tools not listed, such as BLINK or TEXT, never reach this switch, because onScrollStart
        // stores null for them.
        switch (tool)
        {
            case ARROW_SPINNING_CLOCKWISE:
            case ARROW_SPINNING_COUNTERCLOCKWISE:
            case ALARM_CIRCLE_BOOTS:
            case ALARM_CIRCLE_EAR_PROTECTION:
            case ALARM_CIRCLE_EYE_PROTECTION:
            case ALARM_CIRCLE_GLOVES:
            case ALARM_RECT_HARMFUL:
            case ALARM_RECT_TOXIC:
            case ALARM_TRIANGLE_DANGER_1:
            case ALARM_TRIANGLE_DANGER_2:
            case ALARM_TRIANGLE_FALLING:
            case ALARM_TRIANGLE_FLAMMABLE:
            case ALARM_TRIANGLE_HIGH_VOLTAGE:
            case ALARM_TRIANGLE_HOT_SURFACE:
            case ALARM_TRIANGLE_TRIPPING:
                getShapeCreator().endImage(point);
                break;
            case ARROW_STRAIGHT:
                getShapeCreator().endArrow(point);
                break;
            case PENCIL:
                getShapeCreator().endLine(point);
                break;
            case SHAPES_OVAL:
                getShapeCreator().endOval(point);
                break;
            case SHAPES_QUESTION_MARK:
            case SHAPES_X:
            case SHAPES_V:
            case SHAPES_DIGIT_MARK:
                getShapeCreator().endSymbol(point);
                break;
            case SHAPES_RECT:
                getShapeCreator().endRect(point);
        }
        // Clearing this ends the gesture. While touchTool is null, META_ZOOM lets touches pass
        // through in onTouch.
        this.touchTool = null;
    }

    public final boolean isPointerActive()
    {
        return shapeManager.isPointerActive();
    }

    @Override
    public final void onCancel()
    {
    }

    /**
     * Any selected tool qualifies, but nothing happens unless pressEnabled is set.
     */
    @Override
    public final void onDoubleTap(MotionEvent e)
    {
        ShapeIcon tool = getActiveTool();
        if (tool == null)
        {
            return;
        }
        Geometry.Point point = toPoint(e);
        if (pressEnabled)
        {
            getShapeCreator().onPressed(point);
        }
    }

    @Override
    public final void onScale(float scale)
    {
    }

    /**
     * Called for each move of a drag after onScrollStart, with the tool that was stored there.
     */
    @Override
    public final void onScroll(MotionEvent e, float distanceX, float distanceY)
    {
        Geometry.Point point = toPoint(e);
        ShapeIcon tool = this.touchTool;
        if (tool == null)
        {
            // With no captured tool, every move feeds the flat creator's free drawing, whichever
            // mode is active.
            flatCreator.updateDrawing(point);
            return;
        }
        switch (tool)
        {
            case PENCIL:
                getShapeCreator().addLinePoint(point);
                break;
            case SHAPES_OVAL:
                getShapeCreator().updateOvalVertex(point);
                break;
            case SHAPES_RECT:
                getShapeCreator().updateRectVertex(point);
                break;
            case ARROW_STRAIGHT:
                getShapeCreator().updateArrowTail(point);
                break;
            case ARROW_SPINNING_CLOCKWISE:
            case ARROW_SPINNING_COUNTERCLOCKWISE:
            case ALARM_CIRCLE_BOOTS:
            case ALARM_CIRCLE_EAR_PROTECTION:
            case ALARM_CIRCLE_EYE_PROTECTION:
            case ALARM_CIRCLE_GLOVES:
            case ALARM_RECT_HARMFUL:
            case ALARM_RECT_TOXIC:
            case ALARM_TRIANGLE_DANGER_1:
            case ALARM_TRIANGLE_DANGER_2:
            case ALARM_TRIANGLE_FALLING:
            case ALARM_TRIANGLE_FLAMMABLE:
            case ALARM_TRIANGLE_HIGH_VOLTAGE:
            case ALARM_TRIANGLE_HOT_SURFACE:
            case ALARM_TRIANGLE_TRIPPING:
                getShapeCreator().updateImageVertex(point);
                break;
            case SHAPES_QUESTION_MARK:
            case SHAPES_X:
            case SHAPES_V:
            case SHAPES_DIGIT_MARK:
                getShapeCreator().updateSymbolVertex(point);
        }
    }

    /**
     * Starts a drag. It calls the begin method matching the selected tool and stores the tool in
     * touchTool for the moves and the end that follow.
     */
    @Override
    public final void onScrollStart(MotionEvent e)
    {
        Geometry.Point point = toPoint(e);
        ShapeIcon tool = getActiveTool();
        if (tool == null)
        {
            // Free drawing starts only when selsaNoEnabled is set. The later moves and the end
            // still go to the flat creator either way.
            if (selsaNoEnabled)
            {
                flatCreator.startDrawing(point);
            }
            touchTool = null;
            return;
        }
        switch (tool)
        {
            case PENCIL:
                getShapeCreator().beginLine(point);
                break;
            case SHAPES_QUESTION_MARK:
            case SHAPES_X:
            case SHAPES_V:
                // The symbol image is looked up from activeTool. When the id or the drawable is
                // missing, no symbol is begun.
                Integer drawableId = getImageShapeDrawableIDForCurrentTool();
                if (drawableId == null)
                {
                    break;
                }
                Drawable drawable = ResourceCache.getDrawable(getContext(), drawableId, true);
                if (drawable != null)
                {
                    getShapeCreator().beginSymbol(point, drawableId, drawable);
                    break;
                }
                break;
            case SHAPES_DIGIT_MARK:
            {
                // Digits run from 1 to MAX_DIGIT. For example, after setDigit(12) no mark is
                // begun; after setDigit(0) the digit is 1.
                int digit = this.digit;
                if (digit > MAX_DIGIT)
                {
                    break;
                }
                // The digit is drawn from a text label rather than a drawable, and the digit value
                // itself is passed where other symbols pass a drawable id.
                Label symbol = LabelFactory.create(-1, String.valueOf(digit));
                SelsaNoTool shapeCreator = getShapeCreator();
                shapeCreator.beginSymbol(point, digit, symbol);
                break;
            }
            case SHAPES_OVAL:
                getShapeCreator().beginOval(point);
                break;
            case SHAPES_RECT:
                getShapeCreator().beginRect(point);
                break;
            case ARROW_STRAIGHT:
                // The straight arrow always uses one fixed drawable, whatever the active tool's
                // image would be.
                Drawable drawable1 = ResourceCache.getDrawable(getContext(), R.drawable.assistance_drawing_arrow_straight, true);
                if (drawable1 != null)
                {
                    getShapeCreator().beginArrow(point, drawable1);
                }
                break;
            case ARROW_SPINNING_CLOCKWISE:
            case ARROW_SPINNING_COUNTERCLOCKWISE:
            case ALARM_CIRCLE_BOOTS:
            case ALARM_CIRCLE_EAR_PROTECTION:
            case ALARM_CIRCLE_EYE_PROTECTION:
            case ALARM_CIRCLE_GLOVES:
            case ALARM_RECT_HARMFUL:
            case ALARM_RECT_TOXIC:
            case ALARM_TRIANGLE_DANGER_1:
            case ALARM_TRIANGLE_DANGER_2:
            case ALARM_TRIANGLE_FALLING:
            case ALARM_TRIANGLE_FLAMMABLE:
            case ALARM_TRIANGLE_HIGH_VOLTAGE:
            case ALARM_TRIANGLE_HOT_SURFACE:
            case ALARM_TRIANGLE_TRIPPING:
                // Passing false begins the image but leaves it open, so onScroll can move it and
                // onTouchEnd can finish it.
                drawImageShape(point, false);
                break;
            default:
                // Tools with no drag behavior, such as BLINK, TEXT or META_ZOOM, are stored as
                // null. The rest of the drag then goes to the flat creator's free-drawing path.
                tool = null;
        }
        touchTool = tool;
    }

    /**
     * A tap places a finished shape in one step: each symbol, digit or image is begun and ended at
     * the same point.
     */
    @Override
    public final void onSingleTap(MotionEvent e)
    {
        ShapeIcon tool = getActiveTool();
        if (tool == null)
        {
            return;
        }
        Geometry.Point point = toPoint(e);
        switch (tool)
        {
            case BLINK:
                if (pressEnabled)
                {
                    getShapeCreator().onPressed(point);
                }
                break;
            case PENCIL:
                getShapeCreator().onMoved(point);
                break;
            case SHAPES_QUESTION_MARK:
            case SHAPES_X:
            case SHAPES_V:
            {
                Integer drawableID = getImageShapeDrawableIDForCurrentTool();
                if (drawableID == null)
                {
                    break;
                }
                Drawable drawable = ResourceCache.getDrawable(getContext(), drawableID, true);
                if (drawable != null)
                {
                    SelsaNoTool shapeCreator = getShapeCreator();
                    // Ending at the same point as the begin gives a symbol of default size at the
                    // tap.
                    shapeCreator.beginSymbol(point, drawableID, drawable);
                    shapeCreator.endSymbol(point);
                }
                break;
            }
            case SHAPES_DIGIT_MARK:
            {
                // Follows the same range rule as a drag: a digit above MAX_DIGIT places nothing on
                // a tap.
                int digit = this.digit;
                if (digit > MAX_DIGIT)
                {
                    break;
                }
                Label symbol = LabelFactory.create(-1, String.valueOf(digit));
                SelsaNoTool shapeCreator = getShapeCreator();
                shapeCreator.beginSymbol(point, digit, symbol);
                shapeCreator.endSymbol(point);
                break;
            }
            case TEXT:
                getShapeCreator().onReleased(point);
                break;
            case ARROW_SPINNING_CLOCKWISE:
            case ARROW_SPINNING_COUNTERCLOCKWISE:
            case ALARM_CIRCLE_BOOTS:
            case ALARM_CIRCLE_EAR_PROTECTION:
            case ALARM_CIRCLE_EYE_PROTECTION:
            case ALARM_CIRCLE_GLOVES:
            case ALARM_RECT_HARMFUL:
            case ALARM_RECT_TOXIC:
            case ALARM_TRIANGLE_DANGER_1:
            case ALARM_TRIANGLE_DANGER_2:
            case ALARM_TRIANGLE_FALLING:
            case ALARM_TRIANGLE_FLAMMABLE:
            case ALARM_TRIANGLE_HIGH_VOLTAGE:
            case ALARM_TRIANGLE_HOT_SURFACE:
            case ALARM_TRIANGLE_TRIPPING:
                // Passing true ends the image at the tap point right away.
                drawImageShape(point, true);
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        // Returning false leaves the event unconsumed, so with the zoom tool selected, gestures go
        // to other handlers instead of drawing. The check for touchTool lets a drag that is
        // already running finish through the dispatcher.
        if ((getActiveTool() == ShapeIcon.META_ZOOM) && touchTool == null)
        {
            return false;
        }
        return touchDispatcher.onTouch(v, event);
    }

    /**
     * Removes the shape from the manager first, then passes its id to the delegate's setToolName
     * if a delegate is still attached.
     */
    public final void onShapeRemoved(LivePointerShape shape)
    {
        String id = shape.id;
        removeShapeById(id);
        BoardActions delegate = getDelegate();
        if (delegate == null)
        {
            return;
        }
        delegate.setToolName(id);
    }

    public void setActiveTool(ShapeIcon arg)
    {
        activeTool = arg;
    }

    public void setDelegate(BoardActions delegate)
    {
        delegateRef = Utilities.r(delegate);
    }

    public final void setDigit(int digit)
    {
        // Values below 1 become 1. There is no upper clamp here; digits above MAX_DIGIT are
        // refused at placement time.
        this.digit = Math.max(1, digit);
    }

    /**
     * Only the V2 creator gets the continuous flag. The equality check skips redundant updates.
     */
    public void setExpertModeActive(boolean expertModeActive)
    {
        if (this.expertModeActive == expertModeActive)
        {
            return;
        }
        this.expertModeActive = expertModeActive;
        shape3DCreatorV2.continuous = expertModeActive;
    }

    public final void notifyDelegateShapeAdded(BaseShape shape)
    {
        BoardActions delegate = getDelegate();
        if (delegate == null)
        {
            return;
        }
        delegate.addShape(shape);
    }

    /**
     * The origin is the left and top padding, and the size is the view size minus the padding on
     * both sides, each passed through Utilities.h. For example, width 500 with left padding 10 and
     * right padding 20 gives 470 before that call.
     */
    public final void updateBounds()
    {
        int pb = getPaddingBottom();
        int pl = getPaddingLeft();
        int pr = getPaddingRight();
        int pt = getPaddingTop();

        int w = getWidth();
        int h = getHeight();

        Context context = getContext();
        float x = Utilities.h(context, pl);
        float y = Utilities.h(context, pt);
        float w1 = Utilities.h(context, w - (pr + pl));
        float h1 = Utilities.h(context, h - (pb + pt));
        Geometry.Point origin = new Geometry.Point(x, y);
        Geometry.Size size = new Geometry.Size(w1, h1);
        Geometry.Rect rect = new Geometry.Rect(origin, size);
        setDrawingBounds(rect);
    }

    /**
     * Adds the shape with false as the second argument, then reports it to the delegate.
     */
    public final void addLocalShape(LivePointerShape shape)
    {
        shapeManager.addShape(shape, false);
        notifyDelegateShapeAdded(shape);
    }

    /**
     * Adds an annotation that arrived from elsewhere. It uses addShapeCore with false and does not
     * notify the delegate.
     */
    public final void addRemoteShape(Annotation annotation)
    {
        ShapeManager manager = shapeManager;
        manager.addShapeCore(annotation, false);
        LivePointerShape pointer = (LivePointerShape) Utilities.b(LivePointerShape.class, annotation);
        // When Utilities.b gives a LivePointerShape for the annotation, it is also registered as a
        // pointer with the manager.
        if (pointer != null)
        {
            ShapeManager.putPointer(manager, pointer);
        }
        if (ShapeManager.isPersistable(annotation))
        {
            String id = annotation.id;
            // For persistable annotations, follow-up work with the manager runs later on the main
            // thread rather than inside this call.
            MainThreadHandlers.post(new ManagerRunnable(manager, id, 2));
        }
        Locale locale = Locale.US;
        AppLog.info(manager, "Added remote shape. [id = '" + annotation.id + "']");
    }

    /**
     * Reports the annotation to the delegate only in expert mode, and only when Utilities.b gives
     * a BaseShape for it.
     */
    public final void notifyIfExpert(Annotation annotation)
    {
        if (!expertModeActive)
        {
            return;
        }
        BaseShape shape = (BaseShape) Utilities.b(BaseShape.class, annotation);
        if (shape == null)
        {
            return;
        }
        notifyDelegateShapeAdded(shape);
    }

    /**
     * Nothing happens without a delegate, and onCompletion then never runs.
     */
    public final void startAnimationAt(String name, Geometry.Point point, ActionBlock onCompletion)
    {
        CallbackDispatcher callback = new CallbackDispatcher(15, onCompletion);
        BoardActions actions = (BoardActions) Utilities.p(delegateRef);
        if (actions != null)
        {
            LogTagSupplier logTag = getLogTag();
            // Outside expert mode the point is converted to frame coordinates before it is sent to
            // the delegate.
            if (!expertModeActive)
            {
                point = toFramePoint(point);
            }
            ImmersionFailureBlock fallback = new ImmersionFailureBlock(this, logTag, 1);
            actions.playAnimationAt(this, name, point, new Blocks.Completion<>(callback, fallback));
        }
    }

    /**
     * Unlike startAnimationAt, this passes the point unconverted, and it builds its failure block
     * with 0 instead of 1.
     */
    public final void startAnimation(String name, Geometry.Point point, ActionBlock onCompletion)
    {
        CallbackDispatcher callback = new CallbackDispatcher(17, onCompletion);
        BoardActions actions = (BoardActions) Utilities.p(delegateRef);
        if (actions != null)
        {
            LogTagSupplier logTag = getLogTag();
            ImmersionFailureBlock fallback = new ImmersionFailureBlock(this, logTag, 0);
            actions.playAnimation(this, name, point, new Blocks.Completion<>(callback, fallback));
        }
    }

    /**
     * Asks the call screen for the 3D point under the 2D point (frame coordinates outside expert
     * mode); the callback gets the Point3D. The id names the shape in the log only.
     */
    public final void requestFlatText(String id, Geometry.Point point, ActionBlock callback)
    {
        Context context = getContext();
        // Only an AssistanceView context can serve this request. With any other context nothing is
        // sent and the callback never runs.
        if (context instanceof AssistanceView)
        {
            ((AssistanceView) context).moveAnchor(expertModeActive ? point : toFramePoint(point),
                    new Blocks.Completion<>(callback, new ImmersionFailureBlock(this, getLogTag(), 0)));
        }
    }

    /**
     * Asks the call screen for a 3D anchor at the 2D point (frame coordinates outside expert
     * mode); the callback gets its drawing command. The id names the shape in the log only.
     */
    public final void requestText(String id, Geometry.Point point, ActionBlock callback)
    {
        Context context = getContext();
        // Only an AssistanceView context can serve this request. With any other context nothing is
        // sent and the callback never runs.
        if (context instanceof AssistanceView)
        {
            ((AssistanceView) context).setAnchor(expertModeActive ? point : toFramePoint(point),
                    new Blocks.Completion<>(callback, new ImmersionFailureBlock(this, getLogTag(), 1)));
        }
    }

    //region Utility Methods

    public final void addShapeAndNotify(Annotation annotation)
    {
        // Adds with true, unlike addLocalShape and addRemoteShape. The delegate hears about it
        // only when Utilities.b gives a BaseShape.
        shapeManager.addShape(annotation, true);
        BaseShape shape = (BaseShape) Utilities.b(BaseShape.class, annotation);
        if (shape == null)
        {
            return;
        }
        notifyDelegateShapeAdded(shape);
    }

    /**
     * A drawing tool finished this shape: it leaves the temporary layer. The tool then posts the shape (or its 3D
     * form) as an annotation, which adds it and tells the delegate (addShapeAndNotify).
     */
    public final void finishShape(BaseShape shape)
    {
        removeTemporaryShape(shape);
    }

    public final void addTemporaryShape(BaseShape shape)
    {
        shapeManager.addTemporaryShape(shape);
    }

    /**
     * Only the creator picked by the current flags is cancelled. A stroke begun on another creator
     * before the flags changed is left as it is.
     */
    public final void cancelAllTools()
    {
        SelsaNoTool shapeCreator = getShapeCreator();
        shapeCreator.cancelArrow();
        shapeCreator.cancelImage();
        shapeCreator.cancelLine();
        shapeCreator.cancelOval();
        shapeCreator.cancelRect();
        shapeCreator.cancelSymbol();
    }

    public final void clearShapes()
    {
        shapeManager.removeAllShapes();
    }

    /**
     * Shared by taps (complete true) and drag starts (complete false). The drawable comes from
     * activeTool, so tools with no image do nothing.
     */
    public final void drawImageShape(Geometry.Point point, boolean complete)
    {
        Integer drawableID = getImageShapeDrawableIDForCurrentTool();
        if (drawableID == null)
        {
            return;
        }
        Drawable drawable = ResourceCache.getDrawable(getContext(), drawableID, true);
        if (drawable != null)
        {
            SelsaNoTool shapeCreator = getShapeCreator();
            ShapeIcon tool = getActiveTool();
            // Alarm signs and a null tool pass false. Every other tool with an image, such as the
            // spinning arrows, passes true.
            boolean useToolAnchor = true;
            if (tool != null)
            {
                switch (tool)
                {
                    case ALARM_CIRCLE_BOOTS:
                    case ALARM_CIRCLE_EAR_PROTECTION:
                    case ALARM_CIRCLE_EYE_PROTECTION:
                    case ALARM_CIRCLE_GLOVES:
                    case ALARM_RECT_HARMFUL:
                    case ALARM_RECT_TOXIC:
                    case ALARM_TRIANGLE_DANGER_1:
                    case ALARM_TRIANGLE_DANGER_2:
                    case ALARM_TRIANGLE_FALLING:
                    case ALARM_TRIANGLE_FLAMMABLE:
                    case ALARM_TRIANGLE_HIGH_VOLTAGE:
                    case ALARM_TRIANGLE_HOT_SURFACE:
                    case ALARM_TRIANGLE_TRIPPING:
                        useToolAnchor = false;
                        break;
                }
            }
            else
            {
                useToolAnchor = false;
            }
            shapeCreator.beginImage(point, drawableID, drawable, useToolAnchor);
            if (complete)
            {
                shapeCreator.endImage(point);
            }
        }
    }

    public final void removeShapeById(String id)
    {
        shapeManager.removeShape(id);
    }

    public final void removeTemporaryShape(BaseShape shape)
    {
        shapeManager.removeTemporaryShape(shape.id);
    }

    /**
     * Rescales a length from view height to frame height, for example 10 with bounds height 300
     * and a converted frame height of 720 gives 24. A zero height returns the value unchanged to
     * avoid dividing by zero.
     */
    public final float scaleToFrameHeight(float value)
    {
        float h = getDrawingBounds().getSize().getHeight();
        if (h == 0.0d)
        {
            return value;
        }
        return (value * Utilities.h(getContext(), InputManager.getFrameHeight())) / h;
    }

    /**
     * Scales each axis separately from the drawing bounds to the frame size. For example, with
     * bounds width 400 and a converted frame width of 1280, x 100 becomes 320.
     */
    public final Geometry.Point toFramePoint(Geometry.Point point)
    {
        Geometry.Size size = getDrawingBounds().getSize();
        float w = size.getWidth();
        float h = size.getHeight();
        // With an empty size on either axis the input is ignored and Geometry.b is returned, so no
        // division by zero happens.
        if (w == 0.0d || h == 0.0d)
        {
            return Geometry.b;
        }
        Context context = getContext();
        float frameWidth = Utilities.h(context, InputManager.getFrameWidth());
        float frameHeight = Utilities.h(context, InputManager.getFrameHeight());
        float x = (point.getX() * frameWidth) / w;
        float y = (point.getY() * frameHeight) / h;
        return new Geometry.Point(x, y);
    }

    /**
     * Takes the event's view-local coordinates and passes each one through Utilities.h, so gesture
     * points use the same units as updateBounds.
     */
    public final Geometry.Point toPoint(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();

        Context context = getContext();
        float px = Utilities.h(context, x);
        float py = Utilities.h(context, y);

        return new Geometry.Point(px, py);
    }

    //endregion

}
