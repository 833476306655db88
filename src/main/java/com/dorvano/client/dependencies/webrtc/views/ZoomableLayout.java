/*
 * Hosts one zoomed view in an inflated container and lets pinch and drag gestures scale and pan
 * it. Gestures reported by a TouchDispatcher on the gesture view change temporary scale and offset
 * values. clampScaleFactor and clampOffsets limit those values to min/max bounds, store them as
 * the applied scale and offsets, and set the container's scale and translation. onLayout derives
 * scale limits from the container and layout sizes, and updateBounds derives offset limits from
 * the applied scale. Changes to the applied scale or translation recompute the content rectangle,
 * and a ZoomRefreshBlock goes to the observer list only when that rectangle differs.
 */
package com.dorvano.client.dependencies.webrtc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.device.GestureCallback;
import app.device.TouchDispatcher;

import com.dorvano.client.glasses.R;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.layout.Views;
import com.syvonia.jfkit.utilities.Observers;

import java.util.Objects;

public class ZoomableLayout extends RelativeLayout implements GestureCallback
{

    /**
     * The view that is actually scaled and translated; after setZoomedView it holds the zoomed
     * view as its only child.
     */
    private FrameLayout containerView;
    private Geometry.Rect contentRect;
    private View contentView;
    private TouchDispatcher gestureRecognizer;
    private View gestureView;
    private float maxOffsetX;
    private float maxOffsetY;
    private float maxScaleFactor;
    private float minOffsetX;
    private float minOffsetY;
    private float minScaleFactor;
    private float offsetX;
    private float offsetY;
    private float scaleFactor;
    /**
     * Raw values accumulated from gestures, which may lie outside the bounds. The applied scale
     * and offsets are normally these values after clamping, while the temporary ones keep any
     * overshoot until a touch end or cancel resets them.
     */
    private float temporaryOffsetX;
    private float temporaryOffsetY;
    private float temporaryScaleFactor;
    private View zoomedView;

    /**
     * Gates the gesture handlers; while false, scaling, scrolling, touch end and cancel change
     * nothing.
     */
    private boolean active;
    private final boolean interactive;

    /**
     * Default scale limits; onLayout replaces them with limits derived from the zoomed view's
     * size.
     */
    protected static final float MIN_SCALE_FACTOR = 1.0f;
    protected static final float MAX_SCALE_FACTOR = 5.0f;
    protected static final float DEFAULT_SCALE_FACTOR = MIN_SCALE_FACTOR;

    private final Observers<ZoomRefreshable> observers;

    public ZoomableLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        interactive = true;
        observers = new Observers<>();

        // Inflating with this as the root attaches the layout's children to this view, so rootView
        // is this layout itself.
        View rootView = inflate(context, R.layout.zoomable_layout, this);

        TouchDispatcher gestureRecognizer = new TouchDispatcher(context);
        gestureRecognizer.setListener(this);

        FrameLayout containerView = rootView.findViewById(R.id.container_view);

        View gestureView = rootView.findViewById(R.id.gesture_view);

        active = true;
        this.containerView = containerView;
        contentRect = Geometry.d;
        contentView = rootView;
        this.gestureRecognizer = gestureRecognizer;
        this.gestureView = gestureView;
        maxScaleFactor = MAX_SCALE_FACTOR;
        minScaleFactor = MIN_SCALE_FACTOR;
        scaleFactor = DEFAULT_SCALE_FACTOR;
        temporaryScaleFactor = DEFAULT_SCALE_FACTOR;
        // Without a gesture view no touch input reaches the recognizer, and the layout stays at
        // its initial scale and offsets.
        if (gestureView != null)
        {
            gestureView.setOnTouchListener(gestureRecognizer);
        }
        applyTranslation();

        ViewGroup scaledContainer = getContainerView();

        if (scaledContainer == null)
        {
            return;
        }
        // Scale is applied directly here because scaleFactor already equals the default, so
        // setScaleFactor would see no change and skip the container.
        float scaleFactor = getScaleFactor();

        scaledContainer.setScaleX(scaleFactor);
        scaledContainer.setScaleY(scaleFactor);

        updateContentRect();
    }

    private FrameLayout getContainerView()
    {
        return containerView;
    }

    public Geometry.Rect getContentRect()
    {
        return contentRect;
    }

    private View getContentView()
    {
        return contentView;
    }

    private TouchDispatcher getGestureRecognizer()
    {
        return gestureRecognizer;
    }

    private View getGestureView()
    {
        return gestureView;
    }

    private float getMaxOffsetX()
    {
        return maxOffsetX;
    }

    private float getMaxOffsetY()
    {
        return maxOffsetY;
    }

    private float getMaxScaleFactor()
    {
        return maxScaleFactor;
    }

    private float getMinOffsetX()
    {
        return minOffsetX;
    }

    private float getMinOffsetY()
    {
        return minOffsetY;
    }

    private float getMinScaleFactor()
    {
        return minScaleFactor;
    }

    private float getOffsetX()
    {
        return offsetX;
    }

    private float getOffsetY()
    {
        return offsetY;
    }

    public float getScaleFactor()
    {
        return scaleFactor;
    }

    private float getTemporaryOffsetX()
    {
        return temporaryOffsetX;
    }

    private float getTemporaryOffsetY()
    {
        return temporaryOffsetY;
    }

    private float getTemporaryScaleFactor()
    {
        return temporaryScaleFactor;
    }

    public View getZoomedView()
    {
        return zoomedView;
    }


    private void setContentRect(Geometry.Rect rect)
    {
        // Equal rectangles, compared with Objects.equals, do not notify observers, so repeated
        // layout passes with unchanged geometry stay quiet.
        if (Objects.equals(contentRect, rect))
        {
            return;
        }
        contentRect = rect;

        observers.e(new ZoomRefreshBlock(), true);
    }

    private void setMaxOffsetX(float offsetX)
    {
        updateMaxOffsetX(offsetX, true);
    }

    private void setMaxOffsetY(float offsetY)
    {
        updateMaxOffsetY(offsetY, true);
    }

    private void setMaxScaleFactor(float scaleFactor)
    {
        updateMaxScaleFactor(scaleFactor, true);
    }

    private void setMinOffsetX(float offsetX)
    {
        updateMinOffsetX(offsetX, true);
    }

    private void setMinOffsetY(float offsetY)
    {
        updateMinOffsetY(offsetY, true);
    }

    private void setMinScaleFactor(float scaleFactor)
    {
        updateMinScaleFactor(scaleFactor, true);
    }

    private void setOffsetX(float offsetX)
    {
        updateOffsetX(offsetX, true);
    }

    private void setOffsetY(float offsetY)
    {
        updateOffsetY(offsetY, true);
    }

    /**
     * Offset bounds are not recomputed here; onScale, onCancel and onLayout call updateBounds
     * after changing the scale.
     */
    private void setScaleFactor(float scaleFactor)
    {
        if (Float.compare(this.scaleFactor, scaleFactor) != 0)
        {
            this.scaleFactor = scaleFactor;

            ViewGroup containerView = getContainerView();

            if (containerView != null)
            {
                float scaleFactor2 = getScaleFactor();

                containerView.setScaleX(scaleFactor2);
                containerView.setScaleY(scaleFactor2);

                updateContentRect();
            }
        }
    }

    private void setTemporaryOffsetX(float offsetX)
    {
        updateTemporaryOffsetX(offsetX, true);
    }

    private void setTemporaryOffsetY(float offsetY)
    {
        updateTemporaryOffsetY(offsetY, true);
    }

    /**
     * Only the temporary value is stored unclamped; clampScaleFactor then derives the applied
     * scale from it.
     */
    private void setTemporaryScaleFactor(float scaleFactor)
    {
        if (Float.compare(this.temporaryScaleFactor, scaleFactor) == 0)
        {
            return;
        }
        temporaryScaleFactor = scaleFactor;

        clampScaleFactor();
    }


    @Override
    public final void onScale(float scaleFactor)
    {
        // Pinch factors multiply into the temporary scale. Offset bounds are recomputed here so
        // they follow the scale.
        if (active)
        {
            // Example with limits 1 to 5: a temporary scale of 4 pinched by 1.5 becomes 6 and the
            // applied scale stops at 5; pinching back by 1/1.5 returns the temporary scale to 4,
            // so the applied scale drops below 5 only once the overshoot is undone.
            setTemporaryScaleFactor(getTemporaryScaleFactor() * scaleFactor);
            updateBounds();
        }
    }

    public void setActive(boolean z)
    {
        active = z;
    }

    @Override
    public final void onDoubleTap(MotionEvent motionEvent)
    {
    }

    @Override
    public final void onLayout(boolean z, int i2, int i3, int i4, int i5)
    {
        super.onLayout(z, i2, i3, i4, i5);
        FrameLayout containerView = getContainerView();
        float minScaleFactor = MIN_SCALE_FACTOR;
        if (containerView != null && ZoomableLayout.this.getZoomedView() != null)
        {
            // Fit the zoomed view inside this layout; zooming may go up to five times beyond that.
            float width = containerView.getWidth();
            float height = containerView.getHeight();
            float width2 = getWidth();
            float height2 = getHeight();
            float f8 = width / height;
            float f10 = width2 / f8;
            // f10 is the container height after fitting its width to the layout width. If that
            // fits within the layout height, the fitted width is the layout width; otherwise it is
            // the aspect ratio times the layout height. height2 then holds this fitted width, not
            // a height.
            if (Float.compare(f10, height2) <= 0)
            {
                height2 = width2;
            }
            else
            {
                height2 = f8 * height2;
            }
            // f7 is the scale that fits the container inside the layout. Example: a 200x100
            // container in a 400x400 layout gives f8 2 and f10 200, which fits, so the fitted
            // width is 400, f7 is 2, the minimum becomes 2 and the maximum max(10, 5) = 10.
            float f7 = height2 / width;
            width = MAX_SCALE_FACTOR;
            // Limits change without clamping so the scale is clamped once against both new limits,
            // and offset bounds are then recomputed from that scale.
            updateMaxScaleFactor(Math.max(f7 * width, width), false);
            updateMinScaleFactor(f7, false);
            clampScaleFactor();
            updateBounds();
        }
        else
        {
            // With nothing to zoom both limits become 1 and each setter clamps, so the scale ends
            // at 1 whatever the temporary value holds.
            setMaxScaleFactor(minScaleFactor);
            setMinScaleFactor(minScaleFactor);
            updateBounds();
        }
    }

    @Override
    public final void onScroll(MotionEvent ev, float distanceX, float distanceY)
    {
        if (active)
        {
            // Temporary offsets absorb each scroll distance without limit; clampOffsets then
            // derives the applied offsets once for both axes.
            float scrollX = getTemporaryOffsetX() - distanceX;
            float f3 = getTemporaryOffsetY();

            updateTemporaryOffsetX(scrollX, false);
            updateTemporaryOffsetY(f3 - distanceY, false);

            clampOffsets();
        }
    }

    @Override
    public final void onScrollStart(MotionEvent motionEvent)
    {}

    @Override
    public final void onSingleTap(MotionEvent motionEvent)
    {
    }

    @Override
    public final void onTouchEnd(MotionEvent motionEvent)
    {
        if (active)
        {
            // Resetting the temporary offsets to the applied ones discards any drag beyond the
            // bounds: with a bound of 50 and a temporary offset of 80, both become 50, so the next
            // drag starts from where the content is shown.
            updateTemporaryOffsetX(getOffsetX(), false);
            updateTemporaryOffsetY(getOffsetY(), false);

            clampOffsets();
        }
    }

    @Override
    public final void onCancel()
    {
        if (active)
        {
            // Drops any pinch overshoot by restarting the temporary scale from the applied one.
            setTemporaryScaleFactor(getScaleFactor());
            updateBounds();
        }
    }

    /**
     * Compared by reference, so setting the same view again leaves the container untouched. Scale
     * limits and offset bounds are not recomputed here but in onLayout.
     */
    public void setZoomedView(View view)
    {
        if (zoomedView != view)
        {
            zoomedView = view;
            ViewGroup containerView = getContainerView();
            if (containerView != null)
            {
                // Clears the container first so it holds at most the current zoomed view; passing
                // null leaves it empty.
                containerView.removeAllViews();
                View zoomedView2 = getZoomedView();
                if (zoomedView2 != null)
                {
                    Views.a(zoomedView2);
                    containerView.addView(zoomedView2);
                }
            }
        }
    }

    public final void addObserver(ZoomRefreshable zoomRefreshable)
    {
        observers.g(zoomRefreshable);
    }

    public final void removeObserver(ZoomRefreshable zoomRefreshable)
    {
        observers.h(zoomRefreshable);
    }

    /**
     * Offsets and temporary offsets are reset without their own side effects, and the translation
     * is applied once at the end; offset bounds are left as they are.
     */
    public final void resetOffsets()
    {
        updateOffsetX(0.0f, false);
        updateOffsetY(0.0f, false);
        updateTemporaryOffsetX(0.0f, false);
        updateTemporaryOffsetY(0.0f, false);

        applyTranslation();
    }

    /**
     * Limits are reset without clamping and the default scale is applied directly. When the scale
     * is already 1, setScaleFactor changes nothing and the content rectangle is not recomputed.
     * The temporary scale is reset last, without clamping.
     */
    public final void resetScaleFactors()
    {
        updateMaxScaleFactor(MAX_SCALE_FACTOR, false);
        updateMinScaleFactor(MIN_SCALE_FACTOR, false);
        setScaleFactor(DEFAULT_SCALE_FACTOR);
        if (Float.compare(temporaryScaleFactor, DEFAULT_SCALE_FACTOR) == 0)
        {
            return;
        }
        temporaryScaleFactor = DEFAULT_SCALE_FACTOR;
    }

    /**
     * Each update method writes its field only when Float.compare reports a difference, which
     * treats NaN as equal to NaN and 0.0 as different from -0.0. Passing true clamps at once;
     * callers pass false when changing several values and clamp once afterwards.
     */
    public final void updateMaxOffsetX(float f2, boolean z) {
        if (Float.compare(maxOffsetX, f2) != 0) {
            maxOffsetX = f2;
            if (z) {
                clampOffsets();
                return;
            }
            return;
        }
    }

    public final void updateMaxOffsetY(float f2, boolean z) {
        if (Float.compare(maxOffsetY, f2) != 0) {
            maxOffsetY = f2;
            if (z) {
                clampOffsets();
                return;
            }
            return;
        }
    }

    public final void updateMaxScaleFactor(float f2, boolean z) {
        if (Float.compare(maxScaleFactor, f2) != 0) {
            maxScaleFactor = f2;
            if (z) {
                clampScaleFactor();
                return;
            }
            return;
        }
    }

    public final void updateMinOffsetX(float f2, boolean z) {
        if (Float.compare(minOffsetX, f2) != 0) {
            minOffsetX = f2;
            if (z) {
                clampOffsets();
                return;
            }
            return;
        }
    }

    public final void updateMinOffsetY(float f2, boolean z) {
        if (Float.compare(minOffsetY, f2) != 0) {
            minOffsetY = f2;
            if (z) {
                clampOffsets();
                return;
            }
            return;
        }
    }

    public final void updateMinScaleFactor(float f2, boolean z) {
        if (Float.compare(minScaleFactor, f2) != 0) {
            minScaleFactor = f2;
            if (z) {
                clampScaleFactor();
                return;
            }
            return;
        }
    }

    /**
     * Applied offsets skip clamping; passing true only reapplies the translation.
     */
    public final void updateOffsetX(float f2, boolean z)
    {

        if (Float.compare(offsetX, f2) != 0) {
            offsetX = f2;
            if (z) {
                applyTranslation();
            }
        }
    }

    public final void updateOffsetY(float f2, boolean z)
    {
        if (Float.compare(offsetY, f2) != 0) {
            offsetY = f2;
            if (z) {
                applyTranslation();
            }
        }
    }

    public final void updateTemporaryOffsetX(float f2, boolean z) {
        if (Float.compare(temporaryOffsetX, f2) != 0) {
            temporaryOffsetX = f2;
            if (z) {
                clampOffsets();
                return;
            }
            return;
        }
    }

    public final void updateTemporaryOffsetY(float f2, boolean z) {
        if (Float.compare(temporaryOffsetY, f2) != 0) {
            temporaryOffsetY = f2;
            if (z) {
                clampOffsets();
                return;
            }
            return;
        }
    }

    public final void applyTranslation()
    {
        ViewGroup containerView = getContainerView();
        if (containerView == null)
        {
            return;
        }

        containerView.setTranslationX(getOffsetX());
        containerView.setTranslationY(getOffsetY());

        updateContentRect();
    }

    /**
     * Reports where the scaled container appears inside this layout, matching the View's default
     * center pivot. Example: a 400x400 layout with a 200x100 container at scale 2 gives size
     * 400x200 at (offsetX, 100 + offsetY).
     */
    public final void updateContentRect()
    {
        FrameLayout containerView = getContainerView();

        if (containerView != null && ZoomableLayout.this.getZoomedView() != null)
        {
            float width = getWidth();
            float height = getHeight();

            float scaleFactor = getScaleFactor();

            float scaledHeight = (float)containerView.getHeight() * scaleFactor;
            float f8 = (width - (float)containerView.getWidth() * scaleFactor) / 2.0f + getOffsetX();

            setContentRect(new Geometry.Rect(new Geometry.Point(f8, (height - scaledHeight) / 2.0f + getOffsetY()), new Geometry.Size((float)containerView.getWidth() * scaleFactor, scaledHeight)));

            return;
        }
        setContentRect(Geometry.d);
    }

    /**
     * The upper bound is applied first and the lower one last, so if the minimum exceeds the
     * maximum the lower bound wins. The translation is applied even when neither offset changed,
     * which also refreshes the content rectangle.
     */
    public final void clampOffsets()
    {
        updateOffsetX(Math.max(getMinOffsetX(), Math.min(getMaxOffsetX(), getTemporaryOffsetX())), false);
        updateOffsetY(Math.max(getMinOffsetY(), Math.min(getMaxOffsetY(), getTemporaryOffsetY())), false);

        applyTranslation();
    }

    /**
     * Allows panning by half the overflow in each direction based on the applied scale, so it must
     * run after the scale is clamped.
     */
    public final void updateBounds()
    {
        float offsetX2 = 0.0f;
        FrameLayout containerView = getContainerView();
        if (containerView == null || getZoomedView() == null)
        {
            updateMaxOffsetX(0.0f, false);
            updateMinOffsetX(0.0f, false);
            updateMaxOffsetY(0.0f, false);
            updateMinOffsetY(0.0f, false);

            clampOffsets();
            return;
        }

        float width = getWidth();
        float height = getHeight();
        float scaleFactor = getScaleFactor();
        float scaledWidth = (float)containerView.getWidth() * scaleFactor;
        float scaledHeight = (float)containerView.getHeight() * scaleFactor;

        // Example: a 400-wide layout with a 600-wide scaled container allows offsets from -100 to
        // 100; content no wider than the layout gets 0 and stays centered.
        if (Float.compare(width, scaledWidth) < 0)
        {
            offsetX2 = (scaledWidth - width) / 2.0f;
        }
        float offsetY = 0.0f;
        if (Float.compare(height, scaledHeight) < 0)
        {
            offsetY = (scaledHeight - height) / 2.0f;
        }
        updateMaxOffsetX(offsetX2, false);
        updateMinOffsetX(-offsetX2, false);
        updateMaxOffsetY(offsetY, false);
        updateMinOffsetY(-offsetY, false);

        clampOffsets();
    }

    /**
     * As with offsets, the lower limit wins if it exceeds the upper one: a minimum of 2, a maximum
     * of 1 and a temporary scale of 4 give 2.
     */
    public final void clampScaleFactor()
    {
        setScaleFactor(Math.max(getMinScaleFactor(), Math.min(getMaxScaleFactor(), getTemporaryScaleFactor())));
    }

}
