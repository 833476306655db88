/*
 * Backs a RecyclerView list of Company rows, each shown in a CompanySelectionViewHolder inflated
 * from the customer_company_selection_row layout. The owning CustomerCompanySelectionFragment and
 * the RecyclerView are held through weak references, which setListener and setRecyclerView set.
 * setCompanies does not edit the list itself; it hands the new list to a SortAndDiffOperation on
 * updateQueue. Insets given to setFilter reach rows already on screen at once, and reach later
 * rows in onBindViewHolder.
 */
package com.dorvano.client.layout.adapters;

import com.dorvano.client.layout.LayoutCallbacks;

import android.view.LayoutInflater;
import androidx.core.graphics.Insets;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.databinding.ActionHeaderBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.customer.CustomerCompanySelectionFragment;
import com.dorvano.data.Company;
import com.dorvano.data.TextRange;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.utilities.Utilities;

import app.device.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class CustomerCompanySelectionAdapter extends RecyclerView.Adapter {



	/**
	 * Closes the fragment's host first and then forwards the company to the customer host
	 * callbacks. Nothing happens when Utilities.p gives null for listenerRef, and the forward is
	 * skipped when getCustomerHost returns null. The listener must be a
	 * CustomerCompanySelectionFragment or the cast throws.
	 */
	public static void notifyCompanySelected(Company company, CustomerCompanySelectionAdapter owner) {
		ListItemMarker listener = (ListItemMarker)Utilities.p(owner.listenerRef);
		if (listener != null) {
			CustomerCompanySelectionFragment fragment = (CustomerCompanySelectionFragment)listener;
			fragment.closeHost();
			LayoutCallbacks callbacks = fragment.getCustomerHost();
			if (callbacks != null) {
				callbacks.onSelected(company);
			}
	    }
	}

	/**
	 * Returns the adapter's own list object rather than a copy, so any change made through it
	 * changes what getItemCount and onBindViewHolder see.
	 */
	public static List getCompanies(CustomerCompanySelectionAdapter owner) {
		return owner.companies;
	}

	/**
	 * Returns the on-screen positions as a start and a count. For example, first 3 and last 7 give
	 * location 3 and length 5. The result is null when Utilities.b yields no LinearLayoutManager
	 * or when either visible position is NO_POSITION.
	 */
	public static TextRange visibleRange(RecyclerView recyclerView) {
		LinearLayoutManager lm = (LinearLayoutManager) Utilities.b(LinearLayoutManager.class, recyclerView.getLayoutManager());
		if (lm != null) {
			int first = lm.findFirstVisibleItemPosition();
			if (first != RecyclerView.NO_POSITION) {
				int last = lm.findLastVisibleItemPosition();
				if (last != RecyclerView.NO_POSITION) {
					// Orders the two ends so the length stays positive; for example, first 7 and
					// last 3 become 3 and 7.
					if (first > last)
					{
						int tmp = first;
						first = last;
						last = tmp;
					}
					return new TextRange(first, last - first + 1); // convert to location/length
				}
			}
		}
		return null;
	}

	public final RecyclerView getRecyclerView() {
		return (RecyclerView)Utilities.p(recyclerRef);
	}

	public final void setListener(CustomerCompanySelectionFragment listener) {
		listenerRef = Utilities.r(listener);
	}

	/**
	 * Acts only when the insets differ from the current ones. Each visible position is probed, and
	 * SelectionStateSetter kind 1 calls setStyle on a CompanySelectionViewHolder; rows bound later
	 * get the style in onBindViewHolder.
	 */
	public final void setFilter(Insets filter) {
		if (!this.filter.equals(filter)) {
		 this.filter = filter;
		 RecyclerView rv = getRecyclerView();
		 if (rv != null) {
			 TextRange range = visibleRange(rv);
			 if (range != null) {
			   int start = range.location;
			   for (int i = 0; i < range.length; i++) {
				 // findViewHolderForAdapterPosition returns null for a position that has no
				 // laid-out holder.
				 RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(start + i);
				 SelectionStateSetter setter = new SelectionStateSetter(1, filter);
				  Utilities.i(Utilities.b(CompanySelectionViewHolder.class, holder), setter, null);
			   }
			 }
		 }
		}
	}

	public final Insets getFilter() {
		return filter;
	}

	public final void setRecyclerView(RecyclerView recyclerView) {
		recyclerRef = Utilities.r(recyclerView);
	}

	/**
	 * Calls q.g() on updateQueue and then queues a SortAndDiffOperation for the new list; the
	 * companies field is not touched here.
	 */
	public final void setCompanies(List companies) {
		OperationQueue q = updateQueue;
		q.g();
		q.d(new SortAndDiffOperation(this, companies), false);
	}

	@Override
	public final int getItemCount() {
		return companies.size();
	}

	/**
	 * Sets every field of a possibly recycled holder again, including fresh listeners. The
	 * favourite flag depends on whether the stored "favorited_companies" JSON holds the company
	 * code as a key.
	 */
	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CompanySelectionViewHolder csvh = (CompanySelectionViewHolder)holder;
		Company company = companies.get(position);
		csvh.setSubtitle(company.address);
		String companyId = company.id;
		 int state = PersistenceHelper.DEFAULT_STATE;
		csvh.setFavorite(JsonUtils.hasKey(StorageManager.getJson("favorited_companies"), company.code, false));
		csvh.setPosition(position);
		csvh.setInfoText(company.info);
		csvh.setStyle(filter);
		csvh.setName(company.name);
		csvh.infoListener = new FavoriteToggleConsumer(company);
		// The select listener reaches the adapter only through a WeakReference, so the row alone
		// does not keep the adapter reachable.
		WeakReference reference = new WeakReference<>(this);
		csvh.selectListener = new ExpertRefConsumer(reference, company);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return new CompanySelectionViewHolder((ActionHeaderBinding)androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.customer_company_selection_row, parent, false));
	}

	private static final String TAG = "CustomerCompanySelectionAdapter";

	/**
	 * Starts as Insets.NONE so the first equals call in setFilter has a value to compare against.
	 */
	private Insets filter = Insets.NONE;

	private final List<Company> companies = new ArrayList<>();

	private final OperationQueue updateQueue = OperationQueue.n(1, "CustomerCompanySelectionAdapter.updateQueue");

	private WeakReference<RecyclerView> recyclerRef;

	private WeakReference<ListItemMarker> listenerRef;
}
