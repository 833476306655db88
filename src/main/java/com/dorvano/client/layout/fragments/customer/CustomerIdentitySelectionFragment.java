/*
 * Shows the stored customer accounts in a list and lets the user add or delete one, while the
 * account work itself is handed to a host held by weak reference. onCreateView inflates the
 * binding, onViewCreated attaches an IdentityAdapter to its list view, and onStart loads the
 * "customers" JSON into that adapter and registers a CustomerObserver that onStop removes again.
 * Window insets from the two handle callbacks grow the list padding and the adapter filter, and
 * applyLayoutPadding resets both. The interactionEnabled flag gates the add-account menu item and
 * deletes, and onDestroyView drops the binding and adapter so later calls do nothing.
 */
package com.dorvano.client.layout.fragments.customer;

import androidx.core.graphics.Insets;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import alerts.AlertDialogModel;
import app.chat.IndicatorFragment;
import com.dorvano.assistance.CaseBlock;
import com.dorvano.assistance.speech.ActionBlock;
import com.dorvano.client.databinding.ActivityListBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutColorResolver;
import com.dorvano.client.layout.activities.ActivityActionBlock;
import com.dorvano.client.layout.activities.IdentityHostObserver;
import com.dorvano.client.layout.activities.ErrorDialogTask;
import com.dorvano.client.layout.adapters.ActionDispatcher;
import com.dorvano.client.layout.adapters.IdentityAdapter;
import com.dorvano.data.Customer2;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.syvonia.jfkit.utilities.Utilities;
import app.device.MainThreadHandlers;
import app.device.ViewUtils;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;
import app.dispatch.CallbackDispatcher;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class CustomerIdentitySelectionFragment extends IndicatorFragment {
    /**
     * Set in onViewCreated and cleared in onDestroyView; every method that uses it checks for null
     * first, because the fragment outlives its view.
     */
    private IdentityAdapter adapter;
    private QueueObserver adapterCallback;
    private ActivityListBinding binding;
    /**
     * Held weakly so the fragment does not keep its host alive; it stays null until setHost is
     * called.
     */
    private WeakReference<IdentityHost> host;
    /**
     * A new instance is made in each onStart and removed and cleared in onStop, so a listener is
     * registered only while the fragment is started.
     */
    private CustomerObserver observer;

    /**
     * Passes null to closeOtherSwipes, and does nothing when the fragment has no view and
     * therefore no adapter.
     */
    public static void clearAdapterSelection(CustomerIdentitySelectionFragment fragment) {
        IdentityAdapter adapter = fragment.adapter;
        if (adapter != null) {
            adapter.closeOtherSwipes(null);
        }
    }

    public static void applyInsets(CustomerIdentitySelectionFragment fragment, Insets insets, ActivityListBinding binding) {
        View listView = binding.listView;
        // Bottom padding only grows. Padding 16 with insets.bottom 48 gives 48, while padding 64 with
        // 48 keeps 64. Only applyLayoutPadding resets it to 0.
        listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), Math.max(listView.getPaddingBottom(), insets.bottom));
        IdentityAdapter adapter = fragment.adapter;
        // The adapter filter also only grows, side by side: a filter of (0,0,0,16) with insets
        // (0,24,0,48) becomes (0,24,0,48).
        if (adapter != null) {
            adapter.setFilter(Insets.max(adapter.getFilter(), insets));
        }
    }

    /**
     * Handled exactly like handleSwipeAction; it returns true even when there is no binding and
     * the insets are dropped.
     */
    @Override
    public final boolean handleSelectAction(Insets insets) {
        if (this.binding != null) {
            applyInsets(this, insets, this.binding);
        }
        return true;
    }

    @Override
    public final boolean handleSwipeAction(Insets insets) {
        if (this.binding != null) {
            applyInsets(this, insets, this.binding);
        }
        return true;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this call the framework never calls onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.identity_selection, menu);
    }

    @Override
    public final String getLogTagPrefix() {
        return "CustomerIdentitySelectionFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToParent is false because the framework adds the returned root view to the
        // container itself.
        ActivityListBinding ab = (ActivityListBinding) DataBindingUtil.inflate(layoutInflater, R.layout.customer_identity_selection_fragment, viewGroup, false);
        this.binding = ab;
        return ab.getRoot();
    }

    @Override
    public final void onDestroyView() {
        // Cleared before super so that later calls such as setAccounts, applyLayoutPadding and
        // applyInsets through the handlers find null and return without touching the old views.
        this.adapter = null;
        this.adapterCallback = null;
        this.binding = null;
        super.onDestroyView();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The add-account item is consumed even when interaction is off or no host is set, so it
        // is never passed on; every other item returns false.
        if (menuItem.getItemId() == R.id.action_add_account) {
            if (isInteractionEnabled()) {
                IdentityHost host = getIdentityHost();
                if (host != null) {
                    // The host is the activity's observer; adding an account starts with the sign-in choice.
                    IdentityHostObserver observer = (IdentityHostObserver) host;
                    MainThreadHandlers.runOnMainThread(() -> observer.v(new ActivityActionBlock(14), null));
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (this.binding != null) {
            ActivityListBinding binding = this.binding;
            binding.activityIndicator.setText(getString(R.string.general_please_wait));
            // The adapter reports back through this observer, which is kept in a field next to the
            // adapter and dropped with it in onDestroyView.
            QueueObserver logDescription = new QueueObserver(this);
            IdentityAdapter attach = IdentityAdapter.attach(binding.listView);
            attach.setCallback(logDescription);
            this.adapter = attach;
            this.adapterCallback = logDescription;
        }
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        MenuItem optionsItem = menu.findItem(R.id.action_add_account);
        Utilities.i(optionsItem, new CallbackDispatcher(20, this), null);
    }

    @Override
    public final void updateLayout(View view) {
        super.updateLayout(view);
        // Background and adapter colors are applied again, then invalidateOptionsMenu makes the
        // framework run onPrepareOptionsMenu again, so the menu is prepared under the new layout
        // as well.
        ViewUtils.setBackgroundColor(view, LayoutColorResolver.getBackgroundColor(view.getContext()));
        if (this.adapter != null) {
            this.adapter.refreshColors();
        }
        Activity a = getActivity();
        if (a != null) {
            a.invalidateOptionsMenu();
        }
    }

    /**
     * Undoes what applyInsets grows: all list padding goes to 0 and the filter to Insets.NONE, so
     * the next insets start from nothing.
     */
    public final void applyLayoutPadding() {
        ActivityListBinding binding = this.binding;
        if (binding != null) {
            binding.listView.setPadding(0, 0, 0, 0);
            IdentityAdapter adapter = this.adapter;
            if (adapter != null) {
                adapter.setFilter(Insets.NONE);
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The observer is registered before the accounts are read, so it is already listening
        // while the list is being filled.
        this.observer = new CustomerObserver(this);
        PersistenceHelper.addListener(this.observer);
        resetAdapter();
        // When parsing gives null, an empty list is shown instead of passing null to the adapter.
        List customers = Customer2.fromJsonList(StorageManager.getJson("customers"));
        setAccounts(customers != null ? customers : Collections.emptyList());
    }

    @Override
    public final void onStop() {
        // The null check together with the reset below makes a second onStop do nothing.
        if (this.observer != null) {
            PersistenceHelper.removeListener(this.observer);
            this.observer = null;
        }
        super.onStop();
    }

    /** False while the host works on an account: taps and menu actions wait until it is done. */
    private boolean interactionEnabled = true;

    public final boolean isInteractionEnabled() {
        return this.interactionEnabled;
    }

    public final void setInteractionEnabled(boolean enabled) {
        this.interactionEnabled = enabled;
    }

    /**
     * Returns what the weak reference yields; every caller in this class checks the result for
     * null before using it.
     */
    public final IdentityHost getIdentityHost() {
        return (IdentityHost) Utilities.p(this.host);
    }

    /**
     * Deleting takes two steps: with ready false it only queues a confirm dialog whose delete
     * button carries the customer, and with ready true it hands the delete to the host on the main
     * thread. While interaction is off, both steps are skipped.
     */
    public final void confirmDelete(Customer2 customer, boolean ready) {
        if (!isInteractionEnabled()) {
            return;
        }
        if (!ready) {
            AlertDialogModel model = new AlertDialogModel();
            // The customer's display name is formatted into the title resource.
            String title = getResources().getString(R.string.accounts_alert_delete_title, new Object[] {customer.getDisplayName()});
            model.title = title;
            model.message = getString(R.string.accounts_alert_delete_text);
            model.negativeButton = new LabeledBlock(getString(R.string.general_cancel), new CaseBlock(3, this));
            model.positiveButton = new LabeledBlock(getString(R.string.general_delete), new ActionBlock(this, 4, customer));
            DialogManager.enqueueRequest(() -> model);
            return;
        }
        IdentityHost host = getIdentityHost();
        if (host != null) {
            // Turned off before the task is posted so that taps and menu actions in between are
            // ignored; it stays off until setInteractionEnabled(true) is called. With no host,
            // nothing happens and the flag stays on.
            setInteractionEnabled(false);
            DelayedRunnable delayedTask = new DelayedRunnable(this, 0);
            MainThreadHandlers.runOnMainThread(new ErrorDialogTask(6, host, customer, delayedTask));
        }
    }

    public final void setHost(IdentityHost host) {
        this.host = Utilities.r(host);
    }

    public final void resetAdapter() {
        Utilities.i(this.adapter, new ActionDispatcher(15), null);
    }

    /**
     * The list goes through Customer2.filterRegular first; with no adapter (before onViewCreated
     * or after onDestroyView) the accounts are dropped.
     */
    public final void setAccounts(List list) {
        if (this.adapter != null) {
            this.adapter.setCompanies(Customer2.filterRegular(list));
        }
    }
}
