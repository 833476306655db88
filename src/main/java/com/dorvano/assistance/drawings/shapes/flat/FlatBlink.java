package com.dorvano.assistance.drawings.shapes.flat;

import android.os.CountDownTimer;

import app.callbacks.BlockDispatcher;
import colors.Colors;
import com.syvonia.jfkit.utilities.Timers;
import app.device.MainThreadHandlers;

import java.lang.ref.WeakReference;

/**
 * Point shape whose fill and stroke alpha are animated while blinking is true.
 */
public final class FlatBlink extends PointShape {
	public FlatBlink(String id) {
		super(id);
		emphasize();
		setRadius(DEFAULT_BLINK_RADIUS);
	}

	@Override public String getShapeName() {
		return "FlatBlinkShape";
	}

	/**
	 * Scales alpha 0–1 to 0–255. For example, 0.5 rounds to 128.
	 */
	@Override public final Integer getFillColor() {
		return Colors.withAlpha(super.getFillColor(), Math.round(alpha * 255.0F));
	}

	@Override public final Integer getStrokeColor() {
		return Colors.withAlpha(super.getStrokeColor(), Math.round(alpha * 255.0F));
	}

	private float alpha;
	private boolean blinking;

	public long duration = 500L;
	private CountDownTimer timer;

	/**
	 * Stops any pending timer. Timers reach the shape only through weak references, so it can be
	 * collected mid-blink.
	 */
	@Override public final void finalize() throws Throwable {
		cancelTimer();
		super.finalize();
	}

	public final void cancelTimer() {
		CountDownTimer countDownTimer = timer;
		if (countDownTimer == null) {
			return;
		}
		countDownTimer.cancel();
		timer = null;
	}

	public final void setAlpha(float f) {
		if (Float.compare(alpha, f) == 0) {
			return;
		}
		alpha = f;
		invalidate();
	}

	public final void startFadeIn() {
		if (!blinking) {
			return;
		}
		WeakReference weakReference = new WeakReference(this);
		ActionBlock actionBlock = new ActionBlock(weakReference, 0);
		long duration = this.duration;
		// A zero duration runs the completion action directly. That also keeps BlinkTickBlock from
		// dividing by zero.
		if (duration == 0) {
			actionBlock.b();
			return;
		}
		// Tick interval: Math.round(41.666668f) = 42 ms, about 12 ticks over the default 500 ms.
		long round = Math.round(41.666668f);
		long currentTimeMillis = System.currentTimeMillis();
		// The timer is created inside the posted runnable, on the main thread.
		MainThreadHandlers.runOnMainThread(
				new DeviceOrientationListener(this, duration, weakReference, actionBlock, round, currentTimeMillis, 0));
	}

	/**
	 * Keeps the timer in the shape so cancelTimer and finalize can stop it.
	 */
	public static void runFadeIn(FlatBlink shape, long duration, WeakReference reference, ActionBlock action, long interval, long startTime) {
		shape.timer = Timers.a(duration, interval, new BlockDispatcher(reference, 2, action),
				new BlinkTickBlock(reference, startTime, duration, 0));
		shape.timer.start();
	}

	public final void startBlinking() {
		if (blinking) {
			return;
		}
		// Alpha is reset before the flag is set, so fade-in starts from transparent.
		setAlpha(0.0f);
		blinking = true;
		startFadeIn();
	}

	public final void stopBlinking() {
		if (blinking) {
			blinking = false;
			// Cancels before resetting alpha so no tick left over from the timer overwrites the 0.
			cancelTimer();
			setAlpha(0.0f);
		}
	}

	public static void fadeOut(FlatBlink shape) {
		// Alpha becomes 1 even when not blinking; only the timer depends on the flag.
		shape.setAlpha(1.0f);
		if (!shape.blinking) {
			return;
		}
		WeakReference weakReference = new WeakReference(shape);
		ActionBlock actionBlock = new ActionBlock(weakReference, 1);
		long duration = shape.duration;
		if (duration == 0) {
			actionBlock.b();
			return;
		}
		long round = Math.round(41.666668f);
		long currentTimeMillis = System.currentTimeMillis();
		MainThreadHandlers.runOnMainThread(
				new DeviceOrientationListener(shape, duration, weakReference, actionBlock, round, currentTimeMillis, 1));
	}

	public static void runFadeOut(FlatBlink shape, long duration, WeakReference reference, ActionBlock action, long interval, long startTime) {
		shape.timer = Timers.a(duration, interval, new BlockDispatcher(reference, 3, action),
				new BlinkTickBlock(reference, startTime, duration, 1));
		shape.timer.start();
	}

	public static final int DEFAULT_BLINK_RADIUS = 12;

	public static final int BLINK_STATE = 2;
}
