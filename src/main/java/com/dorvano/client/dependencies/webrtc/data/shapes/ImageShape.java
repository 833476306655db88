package com.dorvano.client.dependencies.webrtc.data.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.dorvano.client.application.AppResources;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Draws a drawable inside bounds given in points. The drawable is either given directly or loaded
 * lazily from a resource ID. For an AnimationDrawable, a background Animator thread advances the
 * frame and asks for redraws.
 */
public class ImageShape extends Shape {
    private Geometry.Rect _bounds;
    /**
     * Written by the Animator thread and read during drawing, so it is atomic rather than a plain
     * int.
     */
    private AtomicInteger _currentFrameIndex;
    private int _drawableID;
    private Drawable _drawable;
    private boolean _animated;
    private Animator _animator;
    private boolean _colorFiltered;
    /**
     * Held weakly so the shape does not keep the callback's owner alive.
     */
    private WeakReference<Drawable.Callback> _drawableCallback;

    @Override
    public Geometry.Point anchorForShape() {
        return getBounds().getCenter();
    }

    public Geometry.Rect getBounds() {
        return this._bounds;
    }

    public void setBounds(Geometry.Rect bounds) {
        this._bounds = bounds;
    }

    protected AtomicInteger getCurrentFrameIndex() {
        return this._currentFrameIndex;
    }

    protected void setCurrentFrameIndex(AtomicInteger currentFrameIndex) {
        this._currentFrameIndex = currentFrameIndex;
    }

    public Drawable getDrawable() {
        return this._drawable;
    }

    /**
     * A resource ID of 0 means no resource, and null is returned. A loaded drawable is cached
     * through setDrawable, so it also gets the callback, and its animation starts if the shape is
     * animated.
     */
    protected Drawable getDrawable(Context context) {
        Drawable drawable = this.getDrawable();

        // If the drawable has not yet been defined
        // but has been specified by resource ID
        if (drawable == null) {
            int resourceID = this.getDrawableID();

            if (resourceID != 0) {
                // Load the drawable from resources
                drawable = AppResources.getDrawable(context, resourceID);

                // And cache it for future use
                this.setDrawable(drawable);
            }
        }

        return drawable;
    }

    /**
     * The old animator is stopped before the swap so it cannot keep driving frames for a drawable
     * that is no longer shown.
     */
    public void setDrawable(Drawable drawable) {
        // Optimize in case of NOOP change
        if (this._drawable == drawable) { return; }

        // Ensure that the current animation stops before changing drawable
        this.stopAnimation();

        // Replace the drawable
        this._drawable = drawable;

        if (drawable != null) {
            drawable.setCallback(this.getDrawableCallback());
        }

        // Ensure that the new animation starts at the completion of drawable change
        if (this.isAnimated()) {
            this.startAnimation();
        }
    }

    public Drawable.Callback getDrawableCallback() {
        return Utilities.unwrapObject(this._drawableCallback);
    }

    /**
     * Applied to the current drawable at once. Later drawables get it in setDrawable.
     */
    public void setDrawableCallback(Drawable.Callback drawableCallback) {
        // Update the draw callback
        this._drawableCallback = Utilities.weakWrapObject(drawableCallback);

        // Update the current drawable callback if it is not null
        Drawable drawable = this.getDrawable();
        if (drawable != null) {
            drawable.setCallback(drawableCallback);
        }
    }

    /**
     * Returns the physical size (in points) for the given drawable
     *
     * @param context The current application context
     * @return Returns the size of drawable (or {@link Geometry#SIZE_ZERO} if drawable is not valid)
     */
    public Geometry.Size getDrawableSize(Context context) {
        // Attempt to fetch valid drawable for shape
        Drawable drawable = this.getDrawable(context);
        if (drawable == null) { return Geometry.SIZE_ZERO; }

        // Attempt to extract valid pixel size
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();

        // Android reports -1 when a drawable has no intrinsic dimension, as colour drawables do.
        // Such a drawable has no natural size.
        boolean invalidWidth = (drawableWidth == -1);
        boolean invalidHeight = (drawableHeight == -1);

        // If either dimension is invalid, then return SIZE_ZERO
        if (invalidWidth || invalidHeight) {
            return Geometry.SIZE_ZERO;
        }

        // Get the size in points for the drawable
        float drawableWidthInPoints = Utilities.getPointsFromPixels(context, drawableWidth);
        float drawableHeightInPoints = Utilities.getPointsFromPixels(context, drawableHeight);

        // And assign the size based on the drawable's raw size
        return new Geometry.Size(drawableWidthInPoints, drawableHeightInPoints);
    }

    public int getDrawableID() {
        return this._drawableID;
    }

    /**
     * Clearing the drawable makes the next getDrawable(context) reload from the new ID instead of
     * returning the old cached image.
     */
    private void setDrawableID(int drawableID) {
        // Optimize in case of NOOP change
        if (this._drawableID == drawableID) { return; }

        // Update the drawable resource ID
        this._drawableID = drawableID;

        // And reset the drawable
        this.setDrawable(null);
    }

    public boolean isAnimated() {
        return this._animated;
    }

    /**
     * Turning animation on with no AnimationDrawable set yet starts nothing. The animation starts
     * later, when setDrawable installs one.
     */
    public void setAnimated(boolean animated) {
        // Optimize in case of NOOP change
        if (this._animated == animated) { return; }

        // Update the animated flag
        this._animated = animated;

        // Start or stop animation based on flag
        if (animated) {
            this.startAnimation();
        } else {
            this.stopAnimation();
        }
    }

    private Animator getAnimator() {
        return this._animator;
    }

    private void setAnimator(Animator animator) {
        this._animator = animator;
    }

    public boolean isColorFiltered() {
        return this._colorFiltered;
    }

    public void setColorFiltered(boolean colorFiltered) {
        this._colorFiltered = colorFiltered;
    }

    /**
     * An ID of 0 creates a shape that never draws, unless a drawable is set afterwards.
     */
    public static ImageShape newAbsolute(Geometry.Rect bounds, int drawableID) {
        return new ImageShape(false, bounds, drawableID);
    }

    public static ImageShape newRelative(Geometry.Rect bounds, int drawableID) {
        return new ImageShape(true, bounds, drawableID);
    }

    public static ImageShape newAbsolute(Geometry.Rect bounds, Drawable drawable) {
        return new ImageShape(false, bounds, drawable);
    }

    public static ImageShape newRelative(Geometry.Rect bounds, Drawable drawable) {
        return new ImageShape(true, bounds, drawable);
    }

    @Override
    protected ImageShape newInstanceOfThisClass(boolean relative) {
        return new ImageShape(relative);
    }

    protected ImageShape(boolean relative) {
        this(relative, Geometry.RECT_ZERO, 0);
    }

    protected ImageShape(boolean relative, Geometry.Rect bounds, int drawableID) {
        super(relative);
        this._bounds = bounds;
        this._currentFrameIndex = new AtomicInteger(0);
        this._drawableID = drawableID;
    }

    /**
     * Assigns the field directly, so no callback is attached and no animation starts here.
     */
    protected ImageShape(boolean relative, Geometry.Rect bounds, Drawable drawable) {
        super(relative);
        this._bounds = bounds;
        this._currentFrameIndex = new AtomicInteger(0);
        this._drawable = drawable;
    }

    @Override
    public ImageShape getAbsolute(Geometry.Rect containerRect) {
        ImageShape absoluteShape = (ImageShape)super.getAbsolute(containerRect);

        // Only a relative shape's bounds need converting. An absolute shape's bounds are already
        // in container coordinates.
        if (this.isRelative()) {
            Geometry.Rect bounds = this.getBounds();
            bounds = this.getAbsoluteRect(bounds, containerRect);

            absoluteShape.setBounds(bounds);
        }

        return absoluteShape;
    }

    @Override
    public ImageShape getRelative(Geometry.Rect containerRect) {
        ImageShape relativeShape = (ImageShape)super.getRelative(containerRect);

        if (this.isAbsolute()) {
            Geometry.Rect bounds = this.getBounds();
            bounds = this.getRelativeRect(bounds, containerRect);

            relativeShape.setBounds(bounds);
        }

        return relativeShape;
    }

    @Override
    public void drawInCanvas(Context context, Canvas canvas) {
        Geometry.Rect bounds = this.getBounds();

        Geometry.Point pixelOrigin = bounds.getOrigin();
        Geometry.Size pixelSize = bounds.getSize();

        // The corners are converted separately and then rounded. For example, origin (10, 20) with
        // size (100, 50) becomes points 10, 20, 110, 70 before scaling.
        float left = pixelOrigin.getX();
        float top = pixelOrigin.getY();
        float right = left + pixelSize.getWidth();
        float bottom = top + pixelSize.getHeight();

        left = Utilities.getPixelsFromPoints(context, left);
        top = Utilities.getPixelsFromPoints(context, top);
        right = Utilities.getPixelsFromPoints(context, right);
        bottom = Utilities.getPixelsFromPoints(context, bottom);

        Drawable drawable = this.getDrawable(context);

        if (drawable != null) {
            // The frame must be selected before drawing, because the drawable is not animated by
            // Android here.
            if (drawable instanceof AnimationDrawable) {
                // Show the frame selected by the animator
                ((AnimationDrawable) drawable).selectDrawable(this.getCurrentFrameIndex().get());
            }

            Integer color = null;

            boolean colorFiltered = this.isColorFiltered();

            // Falls back to white when unfiltered or when the shape has no colour. Multiplying by
            // white leaves the image unchanged.
            if (colorFiltered) {
                // If it's supposed to be color filtered, use the shape color as the filter
                color = this.getColor();
            }

            // Attempt to get the color to use for this draw step
            // If none, then set it as the default white filter
            int drawColor = Utilities.replaceIfNull(color, 0xffffffff);

            // Set the bounds for the drawable to render
            drawable.setBounds(Math.round(left),
                    Math.round(top),
                    Math.round(right),
                    Math.round(bottom));

            // Assign the given color with multiply mode as its color filter
            drawable.setColorFilter(drawColor, PorterDuff.Mode.MULTIPLY);

            // And draw the drawable with the given color filter color
            drawable.draw(canvas);
        }
    }

    /**
     * At most one animator runs per shape.
     */
    private void startAnimation() {
        // Don't start a new animation if one is already present
        if (this.getAnimator() != null) { return; }

        Drawable drawable = this.getDrawable();
        if (!(drawable instanceof AnimationDrawable)) { return; }

        // Extract the animation from the drawable
        AnimationDrawable animatorSource = (AnimationDrawable)drawable;

        // Create a new animator for the animator source
        Animator animator = new Animator(animatorSource);

        // Set the weakly-wrapped owner reference
        animator.setOwner(this);

        // Update the current animator to the new animator
        this.setAnimator(animator);

        // And kick off the new animator
        animator.start();
    }

    /**
     * Interrupting wakes the thread from its sleep, and its loop then exits. The thread is not
     * joined.
     */
    private void stopAnimation() {
        // Don't stop the animation if there isn't one
        Animator animator = this.getAnimator();
        if (animator == null) { return; }

        // Interrupt the animation thread if it hasn't already
        if (!animator.isInterrupted()) {
            animator.interrupt();
        }

        // And remove it from the current animator
        this.setAnimator(null);
    }

    @Override
    public void copyProperties(Shape fromShape, Shape toShape, boolean keepBounds) {
        super.copyProperties(fromShape, toShape, keepBounds);

        if ((fromShape instanceof ImageShape) && (toShape instanceof ImageShape)) {
            ImageShape fromImageShape = (ImageShape)fromShape;
            ImageShape toImageShape = (ImageShape)toShape;

            toImageShape.setColorFiltered(fromImageShape.isColorFiltered());
            // The ID is copied first because setDrawableID clears the drawable. Copying the
            // drawable after it keeps the source's drawable when the IDs differ.
            toImageShape.setDrawableID(fromImageShape.getDrawableID());
            toImageShape.setDrawable(fromImageShape.getDrawable());

            if (!keepBounds) {
                toImageShape.setBounds(fromImageShape.getBounds());
            }
        }
    }

    /**
     * A thread that sleeps until each frame's deadline and then publishes the next frame index to
     * its owner. Frame durations are read from the drawable once, at construction.
     */
    private static class Animator extends Thread {
        private WeakReference<ImageShape> _owner;
        private AnimationDrawable _drawable;
        private int _frameCount;
        private int _frameIndex;
        private long[] _frameDurations;
        private long _animationStartTime;
        private long _animationDuration;
        private boolean _loop;

        public ImageShape getOwner() {
            return Utilities.unwrapObject(this._owner);
        }

        public void setOwner(ImageShape owner) {
            this._owner = Utilities.weakWrapObject(owner);
        }

        public Animator(AnimationDrawable drawable) {
            int frameCount = drawable.getNumberOfFrames();
            long animationDuration = 0;

            long[] frameDurations = new long[frameCount];

            for (int i = 0; i < frameCount; i++) {
                long frameDuration = drawable.getDuration(i);
                animationDuration += frameDuration;

                frameDurations[i] = frameDuration;
            }

            this._animationDuration = animationDuration;

            this._drawable = drawable;
            this._frameCount = frameCount;
            this._frameDurations = frameDurations;
            this._loop = !drawable.isOneShot();
        }

        private long getFrameEndTime(int frameIndex) {
            long startTime = this.getFrameStartTime(frameIndex);
            long duration = this._frameDurations[frameIndex];

            return startTime + duration;
        }

        /**
         * Frame start = cycle start + the durations of all earlier frames. With durations [100,
         * 200, 150], frame 2 starts at start + 300 and ends at start + 450.
         */
        private long getFrameStartTime(int frameIeted) {
            long currentStartTime = this._animationStartTime;

            for (int frameIndex = 0; frameIndex < frameIeted; frameIndex++) {
                currentStartTime += this._frameDurations[frameIndex];
            }

            return currentStartTime;
        }

        private void resetFrameCycle() {
            this._animationStartTime = System.currentTimeMillis();
            this._frameIndex = 0;
        }

        /**
         * Returns false after the last frame of a one-shot animation. The owner keeps showing that
         * last frame.
         */
        private boolean incrementFrameIndex() {
            this._frameIndex++;

            // If we've not reached the end of the animation
            if (this._frameIndex < this._frameCount) {
                return true;
            }

            // If we're not allowed to loop ... don't continue
            if (!this._loop) {
                return false;
            }

            // Reset the frame cycle for looping
            this.resetFrameCycle();

            return true;
        }

        /**
         * Returns false once the owner has been collected, which ends the thread.
         */
        private boolean invalidateFrame() {
            ImageShape owner = this.getOwner();

            if (owner == null) {
                return false;
            }

            owner.notifyDelegateRedraw();
            return true;
        }

        @Override
        public void run() {
            this.resetFrameCycle();

            if (!this.updateCurrentFrame()) { return; }

            while (!this.isInterrupted()) {
                boolean waitedToCompletion = this.waitForNextFrameStartTime();
                if (!waitedToCompletion) { break; }

                boolean incrementedFrameIndex = this.incrementFrameIndex();
                if (!incrementedFrameIndex) { break; }

                boolean updatedCurrentFrame = this.updateCurrentFrame();
                if (!updatedCurrentFrame) { break; }
            }
        }

        private boolean updateCurrentFrame() {
            ImageShape owner = this.getOwner();

            if (owner == null) {
                return false;
            }

            owner.getCurrentFrameIndex().set(this._frameIndex);
            return this.invalidateFrame();
        }

        private boolean waitForNextFrameStartTime() {
            long targetEndTime = this.getFrameEndTime(this._frameIndex);
            long timeRemaining = targetEndTime - System.currentTimeMillis();

            // If the deadline has already passed, no sleep happens and the next frame follows at
            // once.
            if (timeRemaining > 0) {
                try {
                    Thread.sleep(timeRemaining);
                } catch (InterruptedException e) {
                    // An interrupt during sleep means stopAnimation was called.
                    return false;
                }
            }

            return true;
        }
    }
}
