/*
 * Pulses this view's opacity in a loop while it is attached to a window, and narrows the inherited
 * shapes to BlinkShape. show() fades the view in and, when it ends, calls hide(); hide() fades it
 * out and, when it ends, calls show() again. Attaching to a window starts the loop from fully
 * transparent, and detaching clears it and restores full opacity. Each step checks that the view
 * is attached, so the chain ends once the view leaves its window. setRelativeShape(Shape) ignores
 * any shape that is not a BlinkShape, so the stored relative shape set through it is either null
 * or a BlinkShape.
 */
package com.dorvano.client.dependencies.webrtc.views.shapes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.dorvano.client.dependencies.webrtc.data.shapes.BlinkShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.Shape;

public class BlinkShapeView extends ShapeView
{

    /**
     * Fades from the current alpha to 0 over BLINK_ANIMATION_DURATION and then starts show().
     */
    private void hide()
    {
        if (!isAttachedToWindow()) return;

        AlphaAnimation hideAnimation = new AlphaAnimation(getAlpha(), 0);
        hideAnimation.setAnimationListener(new AlphaAnimation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // Resets the view's own alpha property to 1, so the animation's from and to values
                // alone set the visible opacity while it runs.
                setAlpha(1);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Sets the property to 0 before show() runs, so show() reads getAlpha() as 0 and
                // builds a fade from 0 to 1.
                setAlpha(0);
                show();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        hideAnimation.setDuration(BLINK_ANIMATION_DURATION);
        // Keeps the final alpha of 0 applied after the fade ends, so the view stays hidden until
        // the next fade starts.
        hideAnimation.setFillAfter(true);
        startAnimation(hideAnimation);
    }

    /**
     * Fades from the current alpha to 1 and then starts hide(). Coming from startAnimation, alpha
     * is 0, so the first fade runs from 0 to 1 over 500 ms.
     */
    private void show()
    {
        if (!isAttachedToWindow()) return;

        AlphaAnimation showAnimation = new AlphaAnimation(getAlpha(), 1);
        showAnimation.setAnimationListener(new AlphaAnimation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                setAlpha(1);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Sets the property to 1 so that hide() builds its fade from 1 to 0.
                setAlpha(1);
                hide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        showAnimation.setDuration(BLINK_ANIMATION_DURATION);
        startAnimation(showAnimation);
    }

    /**
     * Restarts the loop. Any running fade is stopped first, and alpha is set to 0 so the first
     * show() fades in from fully transparent.
     */
    private void startAnimation()
    {
        if (!isAttachedToWindow()) return;

        stopAnimation();
        setAlpha(0);
        show();
    }

    /**
     * Cancels the current fade and leaves the view fully visible while it is not blinking.
     */
    private void stopAnimation()
    {
        clearAnimation();
        setAlpha(1);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    /**
     * Returns null instead of throwing when the inherited absolute shape is not a BlinkShape.
     */
    @Override
    public BlinkShape getAbsoluteShape()
    {
        Shape shape = super.getAbsoluteShape();
        try
        {
            return (BlinkShape) shape;
        }
        catch (ClassCastException exception)
        {
            return null;
        }
    }

    @Override
    public BlinkShape getRelativeShape()
    {
        Shape shape = super.getRelativeShape();
        try
        {
            return (BlinkShape) shape;
        }
        catch (ClassCastException exception)
        {
            return null;
        }
    }

    public void setRelativeShape(BlinkShape relativeShape)
    {
        super.setRelativeShape(relativeShape);
    }

    /**
     * Null or a BlinkShape goes to the typed overload. Any other shape is dropped and the previous
     * shape is kept.
     */
    @Override
    public void setRelativeShape(Shape relativeShape)
    {
        if (relativeShape == null || (relativeShape instanceof BlinkShape))
        {
            setRelativeShape((BlinkShape) relativeShape);
        }
    }

    /**
     * Length of one fade in milliseconds, so one fade-in plus fade-out takes about one second.
     */
    private static final long BLINK_ANIMATION_DURATION = 500;

    public BlinkShapeView(Context context)
    {
        super(context);
    }

    public BlinkShapeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BlinkShapeView(Context context, AttributeSet attrs, int defaultStyleAttribute)
    {
        super(context, attrs, defaultStyleAttribute);
    }

    public BlinkShapeView(Context context, AttributeSet attrs, int defaultStyleAttribute, int defaultStyleResource)
    {
        super(context, attrs, defaultStyleAttribute, defaultStyleResource);
    }

}
