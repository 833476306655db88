/*
 * Lists Customer2 entries in a RecyclerView set up by attach, which installs this adapter, its own
 * LinearLayoutManager, a divider and an ItemTouchHelper driven by SwipeCallback. setCompanies
 * copies the new list and dispatches a DiffUtil result that matches entries on their code. The
 * selected code, the two highlight colours and the current insets are kept here. Rows take them in
 * onBindViewHolder, and rows already on screen are updated through getVisibleRows. Row clicks
 * reach the QueueObserver passed to setCallback, which is held weakly.
 */
package com.dorvano.client.layout.adapters;

import android.content.Context;
import androidx.recyclerview.widget.DiffUtil;
import androidx.core.graphics.Insets;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.databinding.ContactItemBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.DividerItemDecoration;
import com.dorvano.client.layout.LayoutColorResolver;
import com.dorvano.client.layout.fragments.customer.QueueObserver;
import com.dorvano.data.Customer2;
import com.dorvano.data.TextRange;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class IdentityAdapter
extends RecyclerView.Adapter
{
	/**
	 * Reads both colours from the RecyclerView's context and applies them again to the visible
	 * rows. Until this runs, both colours are null.
	 */
	public final void refreshColors() {
		Context ctx = recyclerView.getContext();
		selectedColor = LayoutColorResolver.getTitleTextColor(ctx);
		defaultColor = LayoutColorResolver.getTextColor(ctx);
		refreshHighlights();
	}

	/**
	 * Repaints the visible rows only when the code changes; rows bound later pick up the new code
	 * in onBindViewHolder.
	 */
	public final void setSelectedCompanyId(String companyId) {
		if (!this.selectedCompanyId.equals(companyId)) {
			this.selectedCompanyId = companyId;
			this.refreshHighlights();
		}
	}

	public final void setCallback(QueueObserver callback) {
		this.callbackRef = Utilities.r(callback);
	}

	public final void setFilter(Insets filter) {
		if (!this.filter.equals(filter)) {
			this.filter = filter;
			ArrayList rows = getVisibleRows();
			int size = rows.size();
			int i = 0;
			while (i < size) {
				Object row = rows.get(i);
				i++;
				((IdentityRowHolder) row).setFilter(filter);
			}
		}
	}

	/**
	 * The input is copied first, so later changes to the caller's list do not reach newCompanies.
	 * The diff is calculated while this.companies still holds the old entries. CompanyDiffCallback
	 * matches items on code and compares contents with equals.
	 */
	public final void setCompanies(List companies) {
		ArrayList newCompanies = new ArrayList<>(companies);
		List<Customer2> oldCompanies = this.companies;
		DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new CompanyDiffCallback(this, oldCompanies, newCompanies));
		Utilities.o(this.companies, newCompanies);
		diffResult.dispatchUpdatesTo(this);
	}

	/**
	 * A row gets selectedColor when its entry's code equals selectedCompanyId; a row with no entry
	 * gets defaultColor. Rows off screen wait for onBindViewHolder.
	 */
	public final void refreshHighlights() {
		ArrayList rows = getVisibleRows();
		int size = rows.size();
		int i = 0;
		while (i < size) {
			Object row = rows.get(i);
			i++;
			IdentityRowHolder holder = (IdentityRowHolder) row;
			Customer2 company = holder.getCompany();
			holder.setHighlight(company != null && company.code.equals(this.selectedCompanyId) ? this.selectedColor : this.defaultColor);
		}
	}

	@Override
	public final int getItemCount() {
		return this.companies.size();
	}

	/**
	 * resetSwipe runs first so that a recycled row does not keep the open swipe of the entry it
	 * showed before.
	 */
	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		IdentityRowHolder row = (IdentityRowHolder) holder;
		Customer2 company = this.companies.get(position);
		row.resetSwipe();
		row.bind(company);
		row.setFilter(this.filter);
		row.setHighlight(company != null && company.code.equals(this.selectedCompanyId) ? this.selectedColor : this.defaultColor);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return new IdentityRowHolder(this, (ContactItemBinding) androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.customer_identity_selection_row, parent, false));
	}

	public final SelectionCallback getCallback() {
		return (SelectionCallback)Utilities.p(this.callbackRef);
	}

	public final Insets getFilter() {
		return this.filter;
	}

	// Collects the row holders between the first and the last visible position.
	public final ArrayList getVisibleRows() {
		ArrayList rows = new ArrayList<>();
		LinearLayoutManager layoutManager = this.layoutManager;
		// Reads positions from the adapter's own layoutManager, which attach installs on the
		// RecyclerView. For example, visible positions 2 to 5 probe 2, 3, 4 and 5. Positions where
		// Utilities.b gives null are skipped.
		int first = layoutManager.findFirstVisibleItemPosition();
		TextRange range = null;
		if (first != RecyclerView.NO_POSITION) {
			int last = layoutManager.findLastVisibleItemPosition();
			if (last != RecyclerView.NO_POSITION) {
				// For example, first 9 and last 4 are swapped to 4 and 9, which gives a range of
				// length 6.
				if (first > last) {
					int tmp = first;
					first = last;
					last = tmp;
				}
				range = new TextRange(first, last - first + 1);
			}
		}

		if (range != null) {
			int start = range.location;
			for (int i = 0; i < range.length; i++) {
				Object row = Utilities.b(IdentityRowHolder.class, this.recyclerView.findViewHolderForAdapterPosition(start + i));
				if (row != null) {
					rows.add((IdentityRowHolder) row);
				}
			}
		}
		return rows;
	}

	/**
	 * Closes the swipe on every visible row except holder. Passing null closes all of them, as
	 * onActionClicked does. Rows off screen are left as they are.
	 */
	public final void closeOtherSwipes(IdentityRowHolder holder) {
		ArrayList rows = getVisibleRows();
		int size = rows.size();
		int i = 0;
		while (i < size) {
			Object row = rows.get(i);
			i++;
			IdentityRowHolder other = (IdentityRowHolder) row;
			if (other != holder) {
				other.resetSwipe();
			}
		}
	}

	/**
	 * Does not attach itself; attach does that. The layout manager made here is the one
	 * getVisibleRows reads.
	 */
	public IdentityAdapter(RecyclerView recyclerView) {
		super();
		this.layoutManager = new LinearLayoutManager(recyclerView.getContext());
		this.recyclerView = recyclerView;
		this.filter = Insets.NONE;
		this.companies = new ArrayList<>();
		this.selectedCompanyId = "";
	}

	private final LinearLayoutManager layoutManager;

	public final RecyclerView recyclerView;

	private Insets filter;

	private final List<Customer2> companies;

	private String selectedCompanyId;

	private WeakReference<SelectionCallback> callbackRef;

	private Integer selectedColor;

	private Integer defaultColor;

	/**
	 * setHasFixedSize(true) tells RecyclerView that changes to the adapter's content do not change
	 * its own size.
	 */
	public static IdentityAdapter attach(RecyclerView recyclerView) {
		IdentityAdapter adapter = new IdentityAdapter(recyclerView);
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
		recyclerView.setLayoutManager(adapter.layoutManager);
		Context ctx = recyclerView.getContext();
		recyclerView.addItemDecoration(new DividerItemDecoration(ctx));
		SwipeCallback swipeCallback = new SwipeCallback();
		new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);
		return adapter;
	}
}
