package com.dorvano.client.layout.fragments.customer;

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
import base.BaseFragment;
import com.dorvano.assistance.CaseBlock;
import com.dorvano.assistance.speech.ActionBlock;
import com.dorvano.client.databinding.CustomerIdentitySelectionFragmentBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutColorResolver;
import com.dorvano.client.layout.activities.ActivityActionBlock;
import com.dorvano.client.layout.activities.ActivityObserver3;
import com.dorvano.client.layout.activities.ErrorDialogTask;
import com.dorvano.client.layout.adapters.ActionDispatcher;
import com.dorvano.client.layout.adapters.IdentityAdapter;
import com.dorvano.data.Customer2;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.syvonia.jfkit.utilities.Utilities;
import app.device.MainThreadHandlers;
import app.device.ViewUtils;
import dialogs.DialogBlock;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;
import app.dispatch.CallbackDispatcher;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * Lists stored customer accounts. The adapter and binding exist only between view creation and
 * W(), so methods that touch them check for null first.
 */
public class CustomerIdentitySelectionFragment extends BaseFragment {
    private IdentityAdapter adapter;
    private QueueObserver adapterCallback;
    private CustomerIdentitySelectionFragmentBinding binding;
    private WeakReference<IdentityHost> host;
    private CustomerObserver observer;

    /**
     * No-op while the adapter is null, that is before onViewCreated or after W().
     */
    public static void clearAdapterSelection(CustomerIdentitySelectionFragment fragment) {
        IdentityAdapter adapter = fragment.adapter;
        if (adapter != null) {
            adapter.closeOtherSwipes(null);
        }
    }

    public static void applyInsets(CustomerIdentitySelectionFragment fragment, f2.b insets, CustomerIdentitySelectionFragmentBinding binding) {
        View listView = binding.listView;
        // Bottom padding only grows. Padding 16 with insets.d 48 gives 48, while padding 64 with
        // 48 keeps 64. Only applyLayoutPadding resets it to 0.
        listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), Math.max(listView.getPaddingBottom(), insets.d));
        IdentityAdapter adapter = fragment.adapter;
        if (adapter != null) {
            adapter.setFilter(f2.b.a(adapter.getFilter(), insets));
        }
    }

    @Override
    public final boolean onSelectionFocusChanged(f2.b insets) {
        if (this.binding != null) {
            applyInsets(this, insets, this.binding);
        }
        return true;
    }

    @Override
    public final boolean onSelectionStateChanged(f2.b insets) {
        if (this.binding != null) {
            applyInsets(this, insets, this.binding);
        }
        return true;
    }

    @Override
    public final void R(Bundle bundle) {
        super.R(bundle);
        onCreated();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.identity_selection, menu);
    }

    @Override
    public final String getFragmentTag() {
        return "CustomerIdentitySelectionFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToParent is false because the returned root is attached by the framework. The
        // binding is kept for the null checks elsewhere.
        CustomerIdentitySelectionFragmentBinding ab = (CustomerIdentitySelectionFragmentBinding) DataBindingUtil.inflate(layoutInflater, R.layout.customer_identity_selection_fragment, viewGroup, false);
        this.binding = ab;
        return ab.getRoot();
    }

    @Override
    public final void W() {
        // Drops the view-bound references before the superclass call. The persistence observer is
        // released separately in j0.
        this.adapter = null;
        this.adapterCallback = null;
        this.binding = null;
        super.W();
    }

    @Override
    public final boolean a0(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_add_account) {
            // Still returns true when the UI is inactive or no host is set, so the item counts as
            // handled.
            if (isUiActive()) {
                IdentityHost host = getIdentityHost();
                if (host != null) {
                    // Any host passed to setHost must also be an ActivityObserver3, or this cast
                    // throws.
                    ActivityObserver3 observer = (ActivityObserver3) host;
                    MainThreadHandlers.runOnMainThread(new ActivityActionBlock(2, observer));
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The adapter and its callback are created only when onCreateView produced a binding.
        if (this.binding != null) {
            CustomerIdentitySelectionFragmentBinding binding = this.binding;
            binding.activityIndicator.setText(A(R.string.general_please_wait));
            QueueObserver logDescription = new QueueObserver(this);
            IdentityAdapter attach = IdentityAdapter.attach(binding.listView);
            attach.setCallback(logDescription);
            this.adapter = attach;
            this.adapterCallback = logDescription;
        }
    }

    @Override
    public final void c0(Menu menu) {
        MenuItem optionsItem = menu.findItem(R.id.action_add_account);
        Utilities.i(optionsItem, new CallbackDispatcher(20, this), null);
    }

    @Override
    public final void applyTheme(View view) {
        super.applyTheme(view);
        ViewUtils.setBackgroundColor(view, LayoutColorResolver.getBackgroundColor(view.getContext()));
        if (this.adapter != null) {
            this.adapter.refreshColors();
        }
        // Asks the activity to rebuild the options menu after the colors change. Skipped when
        // there is no activity.
        Activity a = o();
        if (a != null) {
            a.invalidateOptionsMenu();
        }
    }

    @Override
    public final void applyLayoutPadding() {
        CustomerIdentitySelectionFragmentBinding binding = this.binding;
        if (binding != null) {
            binding.listView.setPadding(0, 0, 0, 0);
            IdentityAdapter adapter = this.adapter;
            if (adapter != null) {
                adapter.setFilter(f2.b.e);
            }
        }
    }

    @Override
    public final void h0() {
        super.h0();
        // A new observer is registered on each call and removed in j0, which keeps exactly one
        // listener while active.
        this.observer = new CustomerObserver(this);
        PersistenceHelper.addListener(this.observer);
        resetAdapter();
        // resetAdapter runs before the accounts are set. When the stored list yields null, an
        // empty list is used so setAccounts never receives null.
        List customers = Customer2.fromJson(StorageManager.getJson("customers"));
        setAccounts(customers != null ? customers : Collections.emptyList());
    }

    @Override
    public final void j0() {
        // Nulling after removal keeps a second call from removing the listener twice.
        if (this.observer != null) {
            PersistenceHelper.removeListener(this.observer);
            this.observer = null;
        }
        super.j0();
    }

    public final IdentityHost getIdentityHost() {
        return (IdentityHost) Utilities.p(this.host);
    }

    /**
     * Two steps. With ready false only a confirmation dialog is queued, and the host task runs
     * only when ready is true. Both paths stop when the UI is inactive.
     */
    public final void confirmDelete(Customer2 customer, boolean ready) {
        if (!isUiActive()) {
            return;
        }
        if (!ready) {
            AlertDialogModel model = new AlertDialogModel();
            String title = z().getString(R.string.accounts_alert_delete_title, new Object[] {customer.getDisplayName()});
            model.title = title;
            model.message = A(R.string.accounts_alert_delete_text);
            model.negativeButton = new LabeledBlock(A(R.string.general_cancel), new CaseBlock(3, this));
            model.positiveButton = new LabeledBlock(A(R.string.general_delete), new ActionBlock(this, 4, customer));
            DialogManager.enqueue(new DialogBlock(model, 1), DialogManager.NORMAL_PRIORITY);
            return;
        }
        IdentityHost host = getIdentityHost();
        if (host != null) {
            // The UI is disabled before the host task is posted.
            setUiEnabled(false);
            DelayedRunnable delayedTask = new DelayedRunnable(this, 0);
            ActivityObserver3 observer = (ActivityObserver3) host;
            MainThreadHandlers.runOnMainThread(new ErrorDialogTask(6, observer, customer, delayedTask));
        }
    }

    public final void setHost(IdentityHost host) {
        this.host = Utilities.r(host);
    }

    public final void resetAdapter() {
        Utilities.i(this.adapter, new ActionDispatcher(15), null);
    }

    public final void setAccounts(List list) {
        // Ignored until the adapter exists.
        if (this.adapter != null) {
            this.adapter.setCompanies(Customer2.toCompanies(list));
        }
    }
}
