package com.dorvano.client.layout.adapters;

import android.graphics.Canvas;
import android.os.SystemClock;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Feeds swipe moves to IdentityRowHolder and picks a fling direction from the measured speed when
 * the swipe ends.
 */
public final class SwipeCallback
extends ItemTouchHelper.Callback
{
	// The touch helper drives the two hooks below: every drawn move of the selected row goes to
	// f, and a selection change (a row picked, or null once released) goes to g. The row moves
	// itself, so the helper neither translates nor removes it.
	@Override
	public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
	{
		return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
	}

	@Override
	public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
	{
		return false;
	}

	@Override
	public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
	{
	}

	@Override
	public final void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
	{
		f(viewHolder, dX);
	}

	@Override
	public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
	{
		g(viewHolder);
	}

	// Tracks the swipe velocity while moving the row.
	public final void f(RecyclerView.ViewHolder viewHolder, float deltaX)
	{
		if (viewHolder instanceof IdentityRowHolder) {
			IdentityRowHolder holder = (IdentityRowHolder)viewHolder;
			long now = SystemClock.uptimeMillis();
			long dt = now - lastTime;
			if (dt > 0) {
				// The first move after a swipe begins only records position and time.
				if (lastTime > 0) {
					// Averages the old speed with the new sample in px/s. E.g. 30 px in 15 ms
					// gives 2000, and with an old speed of 1000 the result is 1500.
					velocity = (velocity + (deltaX - lastX) * 1_000f / (float)(dt)) / 2;
				}
				lastTime = now;
				lastX = deltaX;
			}
			holder.moveSwipe(deltaX);
		}
	}

	// Starts a swipe on the selected row, or ends the current one with a fling direction.
	public final void g(RecyclerView.ViewHolder currentItem)
	{
		if (currentItem instanceof IdentityRowHolder) {
			IdentityRowHolder holder = activeHolder = (IdentityRowHolder)currentItem;
			this.lastTime = 0;
			this.lastX = 0;
			this.velocity = 0;
			holder.beginSwipe();
		} else {
			IdentityRowHolder holder = activeHolder;
			if (holder != null) {
				activeHolder = null;
				float density = holder.itemView.getResources().getDisplayMetrics().density;
				long now = SystemClock.uptimeMillis();
				// A swipe that has not moved for over 100 ms counts as having no speed.
				float velocity = now - lastTime > FLING_WINDOW_MS ? 0 : this.velocity;
				float threshold = density * FLING_DP_THRESHOLD;
				// At density 2 the threshold is 240 px/s. A negative speed gives 4 (left) and a
				// positive one gives 8 (right), matching endSwipe.
				int fling = Math.abs(velocity) < threshold ? 0 : (velocity < 0 ? 4 : 8);
				holder.endSwipe(fling);
			}
		}
	}

	private IdentityRowHolder activeHolder;

	private long lastTime;

	private float lastX;

	private float velocity;

	private static final float FLING_DP_THRESHOLD = 120;

	private static final long FLING_WINDOW_MS = 100;
}
