/*
 * Draws shapes over its own area as child views. It keeps a list of shapes in relative form, shown
 * by ShapeView children that updateShapeViews keeps in step with the list. It also keeps at most
 * one blink for the local side and one for the remote side, plus one temporary image stored in
 * absolute form. Absolute shapes are converted to relative form against the drawing bounds, which
 * onSizeChanged keeps current. Setting a blink shows its view and starts a timer whose end clears
 * that blink again, and a remote blink also plays a sound. Setters return early on an unchanged
 * value, and view work is skipped while getContext() is null.
 */
package com.dorvano.client.dependencies.webrtc.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.core.util.Pools;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.data.shapes.BlinkShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.ImageShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.Shape;
import com.dorvano.client.dependencies.webrtc.views.shapes.BlinkShapeView;
import com.dorvano.client.dependencies.webrtc.views.shapes.ShapeView;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.layout.Views;
import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ShapeViewContainer extends FrameLayout
{

	/**
	 * How long a blink stays up before its timer clears it. The value is passed unchanged to
	 * Timers.newCountDownTimer.
	 */
	private static final long BLINK_TIMER_DURATION = 3000;

	@Nullable
	@WorkerThread
	private CountDownTimer getLocalBlinkTimer()
	{
		return this._localBlinkTimer;
	}

	/**
	 * Cancels the timer being replaced, so an older blink's timer cannot finish later and clear a
	 * newer blink. Passing the same instance does nothing, so a running timer is never cancelled
	 * in favour of itself.
	 */
	@UiThread
	private void setLocalBlinkTimer(@Nullable final CountDownTimer countdownTimer)
	{
		final CountDownTimer existingCountdownTimer = this._localBlinkTimer;

		if (existingCountdownTimer == countdownTimer)
		{
			return;
		}

		if (existingCountdownTimer != null)
		{
			existingCountdownTimer.cancel();
		}

		this._localBlinkTimer = countdownTimer;
	}

	@Nullable
	@UiThread
	public BlinkShape getLocalRelativeBlink()
	{
		return this._localRelativeBlink;
	}

	/**
	 * Silently ignores absolute shapes, because only relative blinks are accepted. An equal value
	 * returns early, so an identical blink does not restart its timer. The view is updated first,
	 * and then the new timer replaces and cancels the old one. A null blink only cancels the old
	 * timer.
	 */
	@UiThread
	public void setLocalRelativeBlink(@Nullable final BlinkShape relativeBlinkShape)
	{
		if (
				((relativeBlinkShape != null) && relativeBlinkShape.isAbsolute()) ||
						Utilities.areObjectsEqual(this._localRelativeBlink, relativeBlinkShape)
		)
		{
			return;
		}

		this._localRelativeBlink = relativeBlinkShape;

		this.updateLocalBlinkShapeView();
		this.setLocalBlinkTimer((relativeBlinkShape == null) ? null : this.createScheduledBlinkTimer());
	}

	@NonNull
	public List<Shape> getRelativeShapes()
	{
		return this._relativeShapes;
	}

	@Nullable
	@UiThread
	private MediaPlayer getRemoteBlinkSoundPlayer()
	{
		return this._remoteBlinkSoundPlayer;
	}

	/**
	 * The container owns the player it stores. Replacing it stops the previous player if it is
	 * playing and releases it, so passing null is how the sound is freed.
	 */
	@UiThread
	private void setRemoteBlinkSoundPlayer(@Nullable final MediaPlayer player)
	{
		if (player == this._remoteBlinkSoundPlayer)
		{
			return;
		}

		if (this._remoteBlinkSoundPlayer != null)
		{
			if (this._remoteBlinkSoundPlayer.isPlaying())
			{
				this._remoteBlinkSoundPlayer.stop();
			}

			this._remoteBlinkSoundPlayer.release();
		}

		this._remoteBlinkSoundPlayer = player;
	}

	@Nullable
	@WorkerThread
	private CountDownTimer getRemoteBlinkTimer()
	{
		return this._remoteBlinkTimer;
	}

	@UiThread
	private void setRemoteBlinkTimer(@Nullable final CountDownTimer countDownTimer)
	{
		final CountDownTimer existingCountdownTimer = this._remoteBlinkTimer;

		if (existingCountdownTimer == countDownTimer)
		{
			return;
		}

		if (existingCountdownTimer != null)
		{
			existingCountdownTimer.cancel();
		}

		this._remoteBlinkTimer = countDownTimer;
	}

	@Nullable
	@UiThread
	public BlinkShape getRemoteRelativeBlink()
	{
		return this._remoteRelativeBlink;
	}

	/**
	 * Works like setLocalRelativeBlink and also drives the sound. The previous player is always
	 * released before a new one may start, so a blink that replaces another one restarts its sound
	 * from the beginning.
	 */
	@UiThread
	public void setRemoteRelativeBlink(@Nullable BlinkShape relativeBlinkShape)
	{
		if (
				((relativeBlinkShape != null) && relativeBlinkShape.isAbsolute()) ||
						Utilities.areObjectsEqual(this._remoteRelativeBlink, relativeBlinkShape)
		)
		{
			return;
		}

		this._remoteRelativeBlink = relativeBlinkShape;

		this.updateRemoteBlinkShapeView();
		this.setRemoteBlinkTimer((relativeBlinkShape == null) ? null : this.createScheduledBlinkTimer());

		this.stopBlinkSoundPlayer();

		if (relativeBlinkShape != null)
		{
			this.startBlinkSoundPlayer();
		}
	}

	@Nullable
	@UiThread
	public ImageShape getTemporaryAbsoluteImage()
	{
		return this._temporaryAbsoluteImage;
	}

	/**
	 * Accepts only absolute images and ignores relative ones. The image is kept in absolute form
	 * and converted again on every redraw, so it follows later changes to the drawing bounds.
	 */
	@UiThread
	public void setTemporaryAbsoluteImage(@Nullable final ImageShape absoluteImage)
	{
		if (
				((absoluteImage != null) && absoluteImage.isRelative()) ||
						Utilities.areObjectsEqual(this._temporaryAbsoluteImage, absoluteImage)
		)
		{
			return;
		}

		this._temporaryAbsoluteImage = absoluteImage;

		this.updateTemporaryImageShapeView();
	}

	@Nullable
	@UiThread
	public Geometry.Rect getDrawingBounds()
	{
		return this._drawingBounds;
	}

	/**
	 * Only the temporary image is laid out again here. Listed shapes and blinks are stored in
	 * relative form and do not depend on the bounds once stored.
	 */
	@UiThread
	private void setDrawingBounds(@Nullable final Geometry.Rect drawingBounds)
	{
		if (Utilities.areObjectsEqual(this._drawingBounds, drawingBounds))
		{
			return;
		}

		this._drawingBounds = drawingBounds;

		this.updateTemporaryImageShapeView();
	}

	@Nullable
	@UiThread
	public BlinkShapeView getLocalBlinkView()
	{
		return this._localBlinkView;
	}

	@UiThread
	private void setLocalBlinkView(@Nullable final BlinkShapeView shapeView)
	{
		this._localBlinkView = shapeView;
	}

	@Nullable
	@UiThread
	public BlinkShapeView getRemoteBlinkView()
	{
		return this._remoteBlinkView;
	}

	@UiThread
	private void setRemoteBlinkView(@Nullable final BlinkShapeView shapeView)
	{
		this._remoteBlinkView = shapeView;
	}

	@NonNull
	public List<ShapeView> getShapeViews()
	{
		return this._shapeViews;
	}

	@Nullable
	@UiThread
	private ShapeView getTemporaryImageView()
	{
		return this._temporaryImageView;
	}

	@UiThread
	private void setTemporaryImageView(@Nullable final ShapeView shapeView)
	{
		this._temporaryImageView = shapeView;
	}

	/**
	 * Blinks are held here, apart from _relativeShapes, so they never take part in
	 * updateShapeViews.
	 */
	@Nullable private BlinkShape _localRelativeBlink;
	@Nullable private BlinkShape _remoteRelativeBlink;
	@Nullable private ImageShape _temporaryAbsoluteImage;

	@Nullable private Geometry.Rect _drawingBounds;

	@Nullable private BlinkShapeView _localBlinkView;
	@Nullable private BlinkShapeView _remoteBlinkView;

	/**
	 * After updateShapeViews, the view at index i shows the shape at index i. The list order is
	 * also the drawing order, with later entries drawn on top.
	 */
	@NonNull private List<Shape> _relativeShapes;
	@NonNull private List<ShapeView> _shapeViews;

	@Nullable private ShapeView _temporaryImageView;

	/**
	 * Holds at most one timer per side. onTimerFinish matches these fields by identity to decide
	 * which blink has ended.
	 */
	@Nullable private CountDownTimer _localBlinkTimer;
	@Nullable private CountDownTimer _remoteBlinkTimer;

	@Nullable private MediaPlayer _remoteBlinkSoundPlayer;

	public ShapeViewContainer(final Context context)
	{
		super(context);

		initialize(context, this);
	}

	public ShapeViewContainer(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		initialize(context, this);
	}

	public ShapeViewContainer(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		initialize(context, this);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public ShapeViewContainer(final Context context, final AttributeSet attrs, final int defStyleAttrs, final int defStyleRes)
	{
		super(context, attrs, defStyleAttrs, defStyleRes);

		initialize(context, this);
	}

	/**
	 * All four constructors route here, because the two lists are declared without initializers
	 * and must exist before any other method runs.
	 */
	private static void initialize(@NonNull final Context context, @NonNull final ShapeViewContainer container)
	{
		container._relativeShapes = new ArrayList<>();
		container._shapeViews = new ArrayList<>();
	}

	/**
	 * The view fills the parent so the relative coordinates of its shape span the whole container.
	 */
	@NonNull
	@UiThread
	private BlinkShapeView newBlinkShapeView(@NonNull final Context context)
	{
		final BlinkShapeView blinkShapeView = new BlinkShapeView(context);
		final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		blinkShapeView.setLayoutParams(layoutParams);

		return blinkShapeView;
	}

	@NonNull
	@UiThread
	private ShapeView newShapeView(@NonNull final Context context)
	{
		final ShapeView shapeView = new ShapeView(context);
		final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		shapeView.setLayoutParams(layoutParams);

		return shapeView;
	}

	@UiThread
	public void addImage(@NonNull final ImageShape imageShape)
	{
		this.addShape(imageShape);
	}

	/**
	 * Absolute shapes are converted with the bounds in effect at the time they are added. The
	 * shape is recorded even when no context is available, and only the view step is skipped then.
	 * The new view is brought to the front, so the newest shape is drawn above the others.
	 */
	@UiThread
	private void addShape(@NonNull final Shape shape)
	{
		final Shape relativeShape;
		if (shape.isAbsolute())
		{
			relativeShape = shape.getRelative(this.getDrawingBounds());
		}
		else
		{
			relativeShape = shape;
		}

		this.getRelativeShapes().add(relativeShape);

		final Context context = this.getContext();
		if (context == null)
		{
			return;
		}

		final ShapeView shapeView = this.newShapeView(context);

		this.addView(shapeView);

		shapeView.setRelativeShape(relativeShape);
		shapeView.bringToFront();

		this.getShapeViews().add(shapeView);
	}

	/**
	 * Blinks are cleared through their setters, so their timers are cancelled and the remote sound
	 * is released. Running updateShapeViews on the empty list then removes every list view. The
	 * temporary image is left unchanged.
	 */
	@UiThread
	public void clearShapes()
	{
		this.setLocalRelativeBlink(null);
		this.setRemoteRelativeBlink(null);

		this.getRelativeShapes().clear();

		this.updateShapeViews();
	}

	/**
	 * Starts the timer before returning it, and the caller then stores it through a timer setter.
	 * The callback reaches the container only through a weak reference, so a pending timer does
	 * not keep a discarded container alive. It passes the finishing timer on to onTimerFinish.
	 */
	@NonNull
	@WorkerThread
	protected CountDownTimer createScheduledBlinkTimer()
	{
		final Hook<CountDownTimer> timerHook = new Hook<>();
		final WeakReference<ShapeViewContainer> weakContainerReference = new WeakReference<>(this);

		final CountDownTimer countDownTimer = Timers.newCountDownTimer(BLINK_TIMER_DURATION, (final CountDownTimer __) -> {
			final ShapeViewContainer container = weakContainerReference.get();
			if (container != null)
			{
				container.onTimerFinish(__);
			}

			timerHook.set(null);
		});

		// The hook holds the timer until the callback clears it.
		timerHook.set(countDownTimer);

		countDownTimer.start();

		return countDownTimer;
	}

	/**
	 * Searches from the end of the list, so the most recently added shape wins when IDs repeat.
	 * The search ignores case. For example, with shapes "A1" and then "a1", a lookup of "A1"
	 * returns the second one.
	 */
	@Nullable
	@UiThread
	public Shape getShapeForID(@NonNull final String uniqueID)
	{
		final List<Shape> relativeShapes = this.getRelativeShapes();

		Shape matchingShape = null;
		Shape testShape;

		final ListIterator<Shape> testShapeIterator = relativeShapes.listIterator(relativeShapes.size());
		while (testShapeIterator.hasPrevious())
		{
			testShape = testShapeIterator.previous();
			if (uniqueID.equalsIgnoreCase(testShape.getUniqueID()))
			{
				matchingShape = testShape;

				break;
			}
		}

		return matchingShape;
	}

	/**
	 * A timer that matches neither field is ignored. Clearing the blink through its setter also
	 * sets the matching timer field to null.
	 */
	@UiThread
	protected void onTimerFinish(@NonNull final CountDownTimer timer)
	{
		if (timer == this.getLocalBlinkTimer())
		{
			this.setLocalRelativeBlink(null);
		}
		else if (timer == this.getRemoteBlinkTimer())
		{
			this.setRemoteRelativeBlink(null);
		}
	}

	@UiThread
	public void redrawTemporaryImage()
	{
		this.updateTemporaryImageShapeView();
	}

	/**
	 * Checks the local blink first, then the remote blink, then the list from its end, and returns
	 * the first shape that matches. When nothing matches it returns null and leaves the views
	 * unchanged.
	 */
	@Nullable
	@UiThread
	public Shape removeShape(@NonNull final String uniqueID)
	{
		final Shape localBlink = this.getLocalRelativeBlink();
		if ((localBlink != null) && Utilities.areObjectsEqual(localBlink.getUniqueID(), uniqueID))
		{
			this.setLocalRelativeBlink(null);

			return localBlink;
		}

		final Shape remoteBlink = this.getRemoteRelativeBlink();
		if ((remoteBlink != null) && Utilities.areObjectsEqual(remoteBlink.getUniqueID(), uniqueID))
		{
			this.setRemoteRelativeBlink(null);

			return remoteBlink;
		}

		Shape removedShape = null;
		final List<Shape> relativeShapes = this.getRelativeShapes();
		for (int index = relativeShapes.size() - 1; (removedShape == null) && (index >= 0); index--)
		{
			if (Utilities.areObjectsEqual(relativeShapes.get(index).getUniqueID(), uniqueID))
			{
				removedShape = relativeShapes.get(index);
			}
		}

		// Blinks are never stored in the relative shape list, so they are checked separately
		// above. The list is only changed when the ID matches exactly; unlike getShapeForID, the
		// lookup here does not ignore case.
		if (removedShape != null)
		{
			this.getRelativeShapes().remove(removedShape);
			this.updateShapeViews();
		}

		return removedShape;
	}

	/**
	 * Creates the blink view on the first blink and reuses it while a blink is set. When the blink
	 * is cleared it empties the view, detaches it and drops the cached reference. With no context
	 * it returns before touching the cached view.
	 */
	@UiThread
	private void updateLocalBlinkShapeView()
	{
		final Context context = this.getContext();
		if (context == null)
		{
			return;
		}

		final BlinkShape shape = this.getLocalRelativeBlink();

		final BlinkShapeView cachedShapeView = this.getLocalBlinkView();
		final BlinkShapeView shapeView;

		if (shape != null)
		{
			if (cachedShapeView == null)
			{
				shapeView = this.newBlinkShapeView(context);

				this.addView(shapeView);
			}
			else
			{
				shapeView = cachedShapeView;
			}

			shapeView.setRelativeShape(shape);
			shapeView.bringToFront();
		}
		else if (cachedShapeView != null)
		{
			cachedShapeView.setRelativeShape(null);

			Views.removeViewFromParent(cachedShapeView);

			shapeView = null;
		}
		else
		{
			shapeView = null;
		}

		this.setLocalBlinkView(shapeView);
	}

	/**
	 * Same steps as updateLocalBlinkShapeView, using the remote blink and its view.
	 */
	@UiThread
	private void updateRemoteBlinkShapeView()
	{
		final Context context = this.getContext();
		if (context == null)
		{
			return;
		}

		final BlinkShape shape = this.getRemoteRelativeBlink();

		final BlinkShapeView cachedShapeView = this.getRemoteBlinkView();
		final BlinkShapeView shapeView;

		if (shape != null)
		{
			if (cachedShapeView == null)
			{
				shapeView = this.newBlinkShapeView(context);

				this.addView(shapeView);
			}
			else
			{
				shapeView = cachedShapeView;
			}

			shapeView.setRelativeShape(shape);
			shapeView.bringToFront();
		}
		else if (cachedShapeView != null)
		{
			cachedShapeView.setRelativeShape(null);

			Views.removeViewFromParent(cachedShapeView);

			shapeView = null;
		}
		else
		{
			shapeView = null;
		}

		this.setRemoteBlinkView(shapeView);
	}

	/**
	 * Rebuilds the views by reuse rather than recreation. Every current view goes into a pool,
	 * each shape takes one from the pool or gets a newly created one, and the leftover views are
	 * then detached. For example, 3 views and 2 shapes reuse two views and remove the third, while
	 * 1 view and 3 shapes reuse one view and create two.
	 */
	@UiThread
	public void updateShapeViews()
	{
		final Context context = this.getContext();
		if (context == null)
		{
			return;
		}

		final List<Shape> shapes = this.getRelativeShapes();
		final List<ShapeView> cachedShapeViews = this.getShapeViews();

		// The pool capacity is at least 1 because SimplePool rejects a maximum size of zero, which
		// an empty view list would otherwise give.
		final Pools.Pool<ShapeView> holdingPool = new Pools.SimplePool<>(Math.max(cachedShapeViews.size(), 1));
		for (final ShapeView cachedShapeView : cachedShapeViews)
		{
			holdingPool.release(cachedShapeView);
		}

		cachedShapeViews.clear();

		ShapeView shapeView;
		for (final Shape shape : shapes)
		{
			shapeView = holdingPool.acquire();

			if (shapeView == null)
			{
				shapeView = this.newShapeView(context);

				this.addView(shapeView);
			}

			shapeView.setRelativeShape(shape);

			cachedShapeViews.add(shapeView);

			// Bringing each view forward in list order leaves later shapes above earlier ones,
			// whichever pooled view they were given.
			shapeView.bringToFront();
		}

		// Views left in the pool are no longer needed.
		while (true)
		{
			shapeView = holdingPool.acquire();

			if (shapeView == null)
			{
				break;
			}

			shapeView.setRelativeShape(null);

			Views.removeViewFromParent(shapeView);
		}
	}

	/**
	 * Converts the absolute image with the current bounds on every call. The view is created when
	 * first needed and removed when there is no image or the conversion yields null.
	 */
	@UiThread
	private void updateTemporaryImageShapeView()
	{
		final Context context = this.getContext();
		if (context == null)
		{
			return;
		}

		final ImageShape absoluteImage = this.getTemporaryAbsoluteImage();
		final ImageShape relativeImage = (absoluteImage == null) ? null : absoluteImage.getRelative(this.getDrawingBounds());

		final ShapeView cachedShapeView = this.getTemporaryImageView();
		final ShapeView shapeView;

		if (relativeImage != null)
		{
			if (cachedShapeView == null)
			{
				shapeView = this.newShapeView(context);

				this.addView(shapeView);
			}
			else
			{
				shapeView = cachedShapeView;
			}

			shapeView.setRelativeShape(relativeImage);
			shapeView.bringToFront();
		}
		else if (cachedShapeView != null)
		{
			cachedShapeView.setRelativeShape(null);

			Views.removeViewFromParent(cachedShapeView);

			shapeView = null;
		}
		else
		{
			shapeView = null;
		}

		this.setTemporaryImageView(shapeView);
	}

	/**
	 * Releases the remote blink sound, so it does not go on playing after the view leaves its
	 * window.
	 */
	@UiThread
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		this.stopBlinkSoundPlayer();
	}

	/**
	 * A new size changes the drawing bounds, and setDrawingBounds then lays out the temporary
	 * image again.
	 */
	@UiThread
	@Override
	protected void onSizeChanged(final int width, final int height, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(width, height, oldWidth, oldHeight);

		this.updateDrawingBounds();
	}

	@UiThread
	protected void updateDrawingBounds()
	{
		this.setDrawingBounds(Views.getViewBounds(this));
	}

	/**
	 * The new player is handed to the setter before it starts, so the next stopBlinkSoundPlayer
	 * call stops and releases it.
	 */
	@UiThread
	private void startBlinkSoundPlayer()
	{
		final Context context = this.getContext();
		if (context == null)
		{
			return;
		}

		final MediaPlayer newPlayer = MediaPlayer.create(context, R.raw.blink);

		this.setRemoteBlinkSoundPlayer(newPlayer);

		newPlayer.start();
	}

	@UiThread
	private void stopBlinkSoundPlayer()
	{
		this.setRemoteBlinkSoundPlayer(null);
	}

}
