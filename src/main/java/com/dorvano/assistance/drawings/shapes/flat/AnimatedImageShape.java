package com.dorvano.assistance.drawings.shapes.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;
import app.device.MainThreadHandlers;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.Timer;

/**
 * Image shape whose AnimationDrawable frames are stepped by a timer the shape owns.
 */
public final class AnimatedImageShape extends FlatBoundedShape {

	@Override public String getShapeName() {
		return "FlatImageShape";
	}

	public final Drawable getDrawable() {
		return drawable;
	}

	public final void setDrawable(Drawable value) {
		if (!Objects.equals(drawable, value)) {
			drawable = value;
			// Captured before stopAnimation clears the flag, so animation restarts on the new
			// drawable.
			boolean animating = this.animating;
			stopAnimation();

			boolean hasFrames = false;
			// hasFrames is true only for an AnimationDrawable with more than one frame.
			AnimationDrawable avd = (AnimationDrawable) Utilities.b(AnimationDrawable.class, value);
			if (avd != null) hasFrames = (avd.getNumberOfFrames() > 1);
			this.hasFrames = hasFrames;
			if (frameIndex != 0) {
				frameIndex = 0;
				if (this.animating) {
					AnimationDrawable ad = (AnimationDrawable) Utilities.b(AnimationDrawable.class, this.drawable);
					if (ad != null) {
						ad.selectDrawable(frameIndex);
					}

					invalidate();
				}
			}

			if (animating) {
				startAnimation();
			}
		}
	}

	public final boolean isTinted() {
		return tinted;
	}

	public final void setTinted(boolean tinted) {
		if (this.tinted != tinted) {
			this.tinted = tinted;
			invalidate();
		}
	}

	public AnimatedImageShape(String id) {
		super(id);
	}

	/**
	 * Returns if already animating or without frames. animating is set before the null-drawable
	 * check.
	 */
	public final void startAnimation() {
		AnimationDrawable avd = (AnimationDrawable) Utilities.b(AnimationDrawable.class, drawable);

		// Only animate if there are frames to animate.
		if (animating || !hasFrames) {
			return;
		}
		animating = true;
		if (avd == null) {
			return;
		}

		// Loop through the frames to find out how long the whole animation will take.
		int numberOfFrames = avd.getNumberOfFrames();
		// avoid a division by zero
		if (numberOfFrames == 0) {
			return;
		}

		// Example: frames of 100, 100 and 200 ms give a 400 ms loop and a 133 ms interval, since
		// the division is integer.
		long avfPeriodMs = 0L;
		// sum the durations of all frames
		for (int i = 0; i < avd.getNumberOfFrames(); ++i) {
			avfPeriodMs += (long)avd.getDuration(i);
		}

		// Loop start that advanceFrame measures elapsed time from.
		frameStart = System.currentTimeMillis();

		// Mean frame duration in milliseconds, used as the timer interval.
		final long vvfPeriodNs = avfPeriodMs / numberOfFrames;
		final long avfPeriodMs_f = avfPeriodMs;
		final int numberOfFrames_f = numberOfFrames;
		// The timer task reaches the shape only through this weak reference.
		WeakReference weakReference = new WeakReference(this);
		MainThreadHandlers.runOnMainThread(() -> {
			startFrameTimer(AnimatedImageShape.this, vvfPeriodNs, weakReference, avfPeriodMs_f, numberOfFrames_f);
		});
	}

	public static void startFrameTimer(AnimatedImageShape animatedImageShape, final long interval, WeakReference weakReference, final long loopDuration, final int frameCount) {
		animatedImageShape.frameTimer = Timers.c(interval, true, new AppConfig(weakReference, loopDuration, frameCount));
	}

	/**
	 * Frames are treated as equal slices of the loop. Example: 400 ms loop, 3 frames, 1000 ms
	 * elapsed. Completion is 2.5, which gives 7. Wrapping twice gives frame 1 and moves frameStart
	 * 800 ms later.
	 */
	public static void advanceFrame(long loopDuration, int frameCount, AnimatedImageShape animatedImageShape) {
		long frameStart = animatedImageShape.frameStart;

		// find the fraction of the loop that has been completed
		long msCompleted = System.currentTimeMillis() - frameStart;
		double iterationCompletion = (double)msCompleted / loopDuration;
		// find the frame (floor) that should be displaying by multipling the fraction by the total number of frames
		long truncatedFrameIndex = Math.round(Math.floor(iterationCompletion * frameCount));

		// Wrap the frame number around so that it stays below the total number of frames,
		// moving the loop start forward by one loop each time.
		while (truncatedFrameIndex >= frameCount) {
			truncatedFrameIndex = truncatedFrameIndex - frameCount;
			frameStart += loopDuration;
		}
		// Written back so later ticks measure from the current loop's start.
		animatedImageShape.frameStart = frameStart;
		// now current frame will contain the number of the frame that should be displayed.
		int intTruncatedIndex = (int) truncatedFrameIndex;
		if (animatedImageShape.frameIndex != intTruncatedIndex) {
			animatedImageShape.frameIndex = intTruncatedIndex;
			// The index updates even when not animating; the drawable switches frames only while
			// animating.
			if (animatedImageShape.animating) {
				AnimationDrawable ad = (AnimationDrawable) Utilities.b(AnimationDrawable.class, animatedImageShape.drawable);
				if (ad != null) ad.selectDrawable(animatedImageShape.frameIndex);

				animatedImageShape.invalidate();
			}
		}
	}

	/**
	 * The timer is cancelled only when animating is true.
	 */
	public final void stopAnimation() {
		if (animating) {
			animating = false;
			if (frameTimer != null) {
				frameTimer.cancel();
				frameTimer = null;
			}
		}
	}

	@Override public final void finalize() throws Throwable {
		if (frameTimer != null) {
			frameTimer.cancel();
			frameTimer = null;
		}
		super.finalize();
	}

	@Override public void draw(Context context, Canvas canvas) {
		Drawable drawable = this.drawable;

		if (drawable == null) {
			return;
		}

		// The origin goes through bottomRight with the view size; the rect's own size is kept.
		Geometry.Rect area = getAnchorBounds();

		Geometry.Size areaSize = getSize();

		// actual rect
		area = new Geometry.Rect(bottomRight(area.getOrigin(), areaSize), area.getSize());

		// final rect
		final Geometry.Point areaOrigin = area.getOrigin();
		final Geometry.Size areaSize2 = area.getSize();

		float x = (float)areaOrigin.getX();
		float y = (float)areaOrigin.getY();
		float width = (float)areaSize2.getWidth();
		float height = (float)areaSize2.getHeight();

		// Both corners are converted separately and rounded to pixel bounds.
		float x1 = Utilities.g(context, x);
		float y1 = Utilities.g(context, y);
		float x2 = Utilities.g(context, x + width);
		float y2 = Utilities.g(context, y + height);

		// recolor image only when requested
		if (tinted) {
			// Tinting multiplies by the fill color. Otherwise the filter is cleared so an earlier
			// tint does not persist on the drawable.
			drawable.setColorFilter(getFillColor(), PorterDuff.Mode.MULTIPLY);
		} else {
			drawable.setColorFilter(null);
		}

		drawable.setBounds(Math.round(x1), Math.round(y1), Math.round(x2), Math.round(y2));
		drawable.draw(canvas);
	}

	private Drawable drawable;
	private boolean animating;
	private boolean hasFrames;
	public boolean paused;
	public int loopCount = 0;
	/** The numbered layer the image stands on, when layerEnabled; the shape manager keeps one shape a layer. */
	public int layerId;
	public boolean layerEnabled;
	private boolean tinted;
	
	private long frameStart;
	private int frameIndex;
	private Timer frameTimer;
}
