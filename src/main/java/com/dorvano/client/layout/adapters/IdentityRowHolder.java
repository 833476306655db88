/*
 * Binds one Customer2 row and runs a swipe-to-reveal for the delete button. SwipeCallback calls
 * beginSwipe, moveSwipe and endSwipe, which slide labelsLayout left by at most the delete button's
 * width and then either leave it open or animate it back. swipeEnabled is true while the row is
 * closed and false while it is open, and swiped is true only during a drag. Clicks go through
 * RowClickListener to the static handlers, which post an ObserverRunnable for the adapter's
 * QueueObserver on the main thread.
 */
package com.dorvano.client.layout.adapters;

import android.view.View;
import androidx.core.graphics.Insets;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.databinding.ContactItemBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.customer.ObserverRunnable;
import com.dorvano.client.layout.fragments.customer.QueueObserver;
import com.dorvano.data.Customer2;
import com.syvonia.jfkit.data.Strings;

import app.device.MainThreadHandlers;
import app.device.ResourceCache;
import app.device.ViewUtils;

import java.util.Objects;

public final class IdentityRowHolder
extends RecyclerView.ViewHolder
{
	/**
	 * When the row is closed, this closes every visible swipe and sends kind 1 for the entry. When
	 * the row is open, the tap only closes it. Nothing is sent when no callback is set or no entry
	 * is bound, and the callback must be a QueueObserver.
	 */
	public static void onActionClicked(IdentityRowHolder holder) {
		if (holder.swipeEnabled) {
			IdentityAdapter adapter = holder.owner;
			adapter.closeOtherSwipes(null);
			SelectionCallback callback = adapter.getCallback();
			if (callback != null) {
				Customer2 company = holder.company;
				if (company != null) {
					QueueObserver listener = (QueueObserver)callback;
					MainThreadHandlers.runOnMainThread(new ObserverRunnable(listener, company, 1));
				}
			}
		} else {
			holder.closeSwipe();
		}
	}

	/**
	 * Sends kind 0 whatever the swipe state is; nothing is sent without a callback or a bound
	 * entry.
	 */
	public static void onRowClicked(IdentityRowHolder holder) {
		SelectionCallback callback = holder.owner.getCallback();
		if (callback != null) {
			Customer2 company = holder.company;
			if (company != null) {
				QueueObserver listener = (QueueObserver)callback;
				MainThreadHandlers.runOnMainThread(new ObserverRunnable(listener, company, 0));
			}
		}
	}

	private final IdentityAdapter owner;

	private final ContactItemBinding binding;

	private Customer2 company;

	private Insets filter = Insets.NONE;

	private boolean swipeEnabled = true;

	/**
	 * True only between beginSwipe and endSwipe; moveSwipe ignores moves at any other time.
	 */
	private boolean swiped;

	/**
	 * Holds the translation at the moment the drag began, so a drag on an open row continues from
	 * its current offset.
	 */
	private float swipeStartX;

	private Integer highlightColor;

	public IdentityRowHolder(IdentityAdapter owner, ContactItemBinding binding) {
		super(binding.getRoot());
		this.owner = owner;
		this.binding = binding;
		binding.deleteButton.setOnClickListener(new RowClickListener(this, 0));
		binding.labelsLayout.setOnClickListener(new RowClickListener(this, 1));
	}

	/**
	 * Any running animation is cancelled before the new target is set.
	 */
	public final void closeSwipe()
	{
		this.swipeEnabled = true;
		this.swiped = false;
		ViewPropertyAnimator animator = binding.labelsLayout.animate();
		animator.cancel();
		animator.translationX(0f);
		animator.start();
	}

	public final void resetSwipe() {
		if (!swipeEnabled) {
			closeSwipe();
		}
	}

	/**
	 * Skips entries equal to the current one by Objects.equals; a null entry clears both labels.
	 */
	public final void bind(Customer2 company)
	{
		if (!Objects.equals(this.company, company)) {
			this.company = company;
			ContactItemBinding binding = this.binding;
			if (company == null) {
				binding.emailLabel.setText(null);
				binding.nameLabel.setText(null);
			} else {
				binding.emailLabel.setText(company.username);
				binding.nameLabel.setText(Strings.e(company.firstName, company.lastName));
			}

		}
	}

	/**
	 * Applied only when the insets change, and a missing dimension means 0 padding. Top and bottom
	 * always take the plain padding. The delete button keeps its left padding at the plain value.
	 */
	public final void setFilter(Insets filter)
	{
		if (!this.filter.equals(filter)) {
			this.filter = filter;
			ContactItemBinding binding = this.binding;
			Float inset = ResourceCache.getDimension(this.itemView.getContext(), R.dimen.customer_identity_selection_row_padding);
			int padding = inset == null ? 0 : Math.round(inset);
			View labelsLayout = binding.labelsLayout;
			int paddingLeft = labelsLayout.getPaddingLeft();
			int left = filter.left;
			int right = filter.right;
			// Padding only grows here. E.g. current left padding 40, filter.left 8 and padding 16
			// keep 40.
			int start = Math.max(paddingLeft, left + padding);
			int paddingRight = labelsLayout.getPaddingRight();
			int end = right + padding;
			labelsLayout.setPadding(start, padding, Math.max(paddingRight, end), padding);
			TextView deleteButton = binding.deleteButton;
			deleteButton.setPadding(padding, padding, Math.max(deleteButton.getPaddingRight(), end), padding);
		}
	}

	/**
	 * Objects.equals lets a null colour be stored and compared; the colour goes to
	 * ViewUtils.setTextColor unchanged.
	 */
	public final void setHighlight(Integer color)
	{
		if (!Objects.equals(this.highlightColor, color)) {
			this.highlightColor = color;
			ContactItemBinding binding = this.binding;
			ViewUtils.setTextColor(binding.emailLabel, color);
			ViewUtils.setTextColor(binding.nameLabel, color);
		}
	}

	/**
	 * Closes every other visible row first, then stops any running animation and records the start
	 * offset.
	 */
	public final void beginSwipe() {
		owner.closeOtherSwipes(this);
		View labelsLayout = binding.labelsLayout;
		labelsLayout.animate().cancel();
		this.swiped = true;
		this.swipeStartX = labelsLayout.getTranslationX();
	}

	/**
	 * Clamps the offset between minus the delete button's width and 0. For example, with width 200
	 * and start -50, dx -300 gives -200 and dx +100 gives 0.
	 */
	public final void moveSwipe(float dx) {
		if (swiped) {
			float translation = Math.max(-binding.deleteButton.getWidth(), swipeStartX + dx);
			binding.labelsLayout.setTranslationX(Math.min(0f, translation));
		}
	}

	public final void endSwipe(int direction)
	{
		// SwipeCallback passes 4 for a left fling, 8 for a right fling and 0 for none. For
		// example, with width 200 and no fling, a translation of -120 opens the row and -80 closes
		// it.
		if (swiped) {
			swiped = false;
			// Opens the buttons on a left fling, or without a right fling when over half open.
			if (direction == 4 || direction != 8 && binding.labelsLayout.getTranslationX() <= -binding.deleteButton.getWidth() / 2.0F) {
				swipeEnabled = false;
				swiped = false;
				owner.closeOtherSwipes(this);
				ViewPropertyAnimator animator = binding.labelsLayout.animate();
				animator.cancel();
				animator.translationX(-binding.deleteButton.getWidth());
				animator.start();
				return;
			}
			closeSwipe();
		}
	}

	public final Customer2 getCompany() {
		return company;
	}
}
