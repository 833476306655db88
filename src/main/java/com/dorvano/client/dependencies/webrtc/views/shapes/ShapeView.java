/*
 * Draws a Shape that is laid out relative to this view's size. The caller sets a relative shape,
 * and the view converts it into an absolute shape against its current drawing bounds. The view
 * repeats that conversion when the relative shape changes, and when the bounds change after a
 * resize. The absolute shape gets this view as its delegate, so its redraw requests reach
 * onRedraw. An ImageShape is animated only while the view is attached. onDraw hands the canvas to
 * the absolute shape.
 */
package com.dorvano.client.dependencies.webrtc.views.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.dorvano.client.dependencies.webrtc.data.shapes.ImageShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.Shape;
import com.dorvano.roots.AppView;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.layout.Views;
import com.syvonia.jfkit.utilities.Utilities;

public class ShapeView extends AppView implements Shape.Delegate
{

    /**
     * Derived from _relativeShape and _drawingBounds, and written only through setAbsoluteShape.
     */
    private Shape _absoluteShape;

    public Shape getAbsoluteShape()
    {
        return _absoluteShape;
    }

    /**
     * Rejects relative shapes and skips values equal to the current one. The old shape loses its
     * delegate and its animation before the new shape is wired in, so only the current shape calls
     * back into this view.
     */
    private void setAbsoluteShape(Shape absoluteShape)
    {
        if ((absoluteShape != null) && (absoluteShape.isRelative()))
        {
            return;
        }

        if (Utilities.areObjectsEqual(_absoluteShape, absoluteShape))
        {
            return;
        }

        if (_absoluteShape != null)
        {
            _absoluteShape.setDelegate(null);

            if (_absoluteShape instanceof ImageShape)
            {
                ((ImageShape) _absoluteShape).setAnimated(false);
            }
        }

        _absoluteShape = absoluteShape;
        if (_absoluteShape != null)
        {
            _absoluteShape.setDelegate(this);

            // A new ImageShape animates at once only if the view is already attached; otherwise
            // onAttachedToWindow turns the animation on later.
            if (_absoluteShape instanceof ImageShape)
            {
                ((ImageShape) _absoluteShape).setAnimated(isAttachedToWindow());
            }
        }

        invalidate();
    }

    private Shape _relativeShape;

    public Shape getRelativeShape()
    {
        return _relativeShape;
    }

    /**
     * Absolute shapes are ignored. Null clears the stored relative shape, and through
     * updateAbsoluteShape it also clears the absolute shape.
     */
    public void setRelativeShape(Shape relativeShape)
    {
        if ((relativeShape != null) && (relativeShape.isAbsolute()))
        {
            return;
        }

        _relativeShape = relativeShape;
        updateAbsoluteShape();
    }

    private Geometry.Rect _drawingBounds;

    protected Geometry.Rect getDrawingBounds()
    {
        return _drawingBounds;
    }

    private void setDrawingBounds(Geometry.Rect drawingBounds)
    {
        // Equal bounds return early, so a resize to the same bounds does not rebuild the absolute
        // shape.
        if (Utilities.areObjectsEqual(_drawingBounds, drawingBounds))
        {
            return;
        }

        _drawingBounds = drawingBounds;
        updateAbsoluteShape();
    }

    /**
     * Sets the bounds to RECT_ZERO before the first measurement, so they start as a known empty
     * rect rather than null.
     */
    private static void initialize(Context context, ShapeView view)
    {
        view._drawingBounds = Geometry.RECT_ZERO;
        view.updateDrawingBounds();
    }

    public ShapeView(Context context)
    {
        super(context);
        initialize(context, this);
    }

    public ShapeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context, this);
    }

    public ShapeView(Context context, AttributeSet attrs, int defaultStyleAttribute)
    {
        super(context, attrs, defaultStyleAttribute);
        initialize(context, this);
    }

    public ShapeView(Context context, AttributeSet attrs, int defaultStyleAttribute, int defaultStyleResource)
    {
        super(context, attrs, defaultStyleAttribute, defaultStyleResource);
        initialize(context, this);
    }

    // Shape Manipulation

    protected void updateAbsoluteShape()
    {
        // Null relative shape gives a null absolute shape; otherwise the absolute shape is the
        // relative one scaled into the current drawing bounds.
        Shape relativeShape = getRelativeShape();
        Shape absoluteShape = (relativeShape == null) ? null : relativeShape.getAbsolute(getDrawingBounds());
        setAbsoluteShape(absoluteShape);
        // Runs even when setAbsoluteShape returned early, so the relative shape's 3D anchor is
        // copied every time. The absolute shape is non-null here only when relativeShape is,
        // because a null relative shape clears it above.
        if (getAbsoluteShape() != null) getAbsoluteShape().setAnchor3D(relativeShape.getAnchor3D());
    }

    // View Lifecycle

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Starts an ImageShape's animation on attach, matching the attached check made when the
        // shape is set.
        Shape absoluteShape = getAbsoluteShape();
        if (absoluteShape instanceof ImageShape)
        {
            ((ImageShape) absoluteShape).setAnimated(true);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        Shape absoluteShape = getAbsoluteShape();
        if (absoluteShape instanceof ImageShape)
        {
            ((ImageShape) absoluteShape).setAnimated(false);
        }
    }

    // View Layout

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        Context context = getContext();
        // Drawing needs a Context; without one, only the superclass drawing happens.
        if (context == null) return;
        Shape absoluteShape = getAbsoluteShape();
        if (absoluteShape != null) {
            absoluteShape.drawInCanvas(context, canvas);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // A new size gives new bounds, and setDrawingBounds then rebuilds the absolute shape.
        updateDrawingBounds();
    }

    protected void updateDrawingBounds()
    {
        setDrawingBounds(Views.getViewBounds(this));
    }

    // Shape.Delegate Implementation

    @Override
    public void onRedraw(Shape shape)
    {
        // postInvalidate can be called off the UI thread, so a shape may request a redraw from any
        // thread.
        postInvalidate();
    }

}
