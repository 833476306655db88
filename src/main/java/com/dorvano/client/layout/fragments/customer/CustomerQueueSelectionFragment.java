/*
 * Shows a searchable list of assistance queue groups and queued entries for the current company
 * session, and hands the entry the user picks to the hosting CustomerActivity. While the fragment
 * is resumed, a repeating timer calls fetchQueueLists. It uses the fetching flag to avoid
 * overlapping requests, then sends a token request through the network manager's executor.
 * onQueueListsFetched copies the results into the fragment's own lists and rebuilds the adapter.
 * When queue names came back, or when zero or one entries came back, it acts on the fragment's
 * behalf. Session, search text and fetched lists are the shared state that refreshAdapter feeds to
 * the adapter; session and search changes refresh it only once the fragment is started.
 */
package com.dorvano.client.layout.fragments.customer;

import androidx.core.graphics.Insets;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.assistance.CaseBlock;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.databinding.SearchListBinding2;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutColorResolver;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.adapters.CustomerQueueAdapter;
import com.dorvano.client.layout.adapters.SectionViewHolder;
import com.dorvano.client.layout.adapters.SelectableRow;
import com.dorvano.client.layout.adapters.SelectableViewHolder;
import com.dorvano.client.layout.adapters.StatefulViewHolder;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.data.AssistanceQueueExpertData;
import com.dorvano.data.AssistanceQueueGroupData;
import com.dorvano.data.AssistanceQueueListsData;
import com.dorvano.data.Company;
import com.dorvano.data.TextRange;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;

import app.device.DeviceModel;
import app.device.ViewUtils;
import tooltips.TooltipHelper;
import app.callbacks.AppLog;
import app.auth.CustomerNetworkManager;
import app.auth.JwtTokenRequestBlock;
import app.chat.IndicatorFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class CustomerQueueSelectionFragment extends IndicatorFragment implements SelectableRow {

    public static final int NO_ID = 0;

    /**
     * Value of 10,000 ms given to Timers.c in onResume when refreshTimer is created.
     */
    private static final long FETCH_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(10);

    /**
     * Last fetched queued entries; filled in place by onQueueListsFetched and read by
     * refreshAdapter, so the list object itself never changes.
     */
    private final List<AssistanceQueueExpertData> queueItems = new ArrayList<>();
    /**
     * Last fetched groups, taken from the agents field of the fetched lists; same lifecycle as
     * queueItems.
     */
    private final List<AssistanceQueueGroupData> queueGroups = new ArrayList<>();
    private final CustomerQueueAdapter adapter = new CustomerQueueAdapter();

    private SearchListBinding2 binding;
    /**
     * Set by attachHost; every read goes through Utilities.p and a null check, and the result is
     * then cast to CustomerActivity.
     */
    private WeakReference<CustomerHomeMarker> host;

    /**
     * Only ever assigned the result of copy() in setCustomerSession, and read back out through
     * getCustomerSession, which returns copy() of it again.
     */
    private Company customerSession;
    /**
     * Kept apart from the session's own code: fetchQueueLists sends this value as the invite code,
     * and the selection callbacks pass it to the activity.
     */
    private String companyCode;
    private String userId;
    private String searchText;
    /**
     * Non-null only between onResume and onPause.
     */
    private Timer refreshTimer;

    /**
     * True from the moment a request is issued until clearFetching runs; while true,
     * fetchQueueLists returns at once, so timer ticks cannot stack requests.
     */
    private boolean fetching;

    /**
     * The argument must be non-null because copy() is called on it first. An equal session is
     * ignored, and before onStart no refresh is needed because onStart refreshes anyway.
     */
    public final void setCustomerSession(final Company customerSession) {
        final Company tempSession = customerSession.copy();
        if (!Objects.equals(this.customerSession, tempSession)) {
            this.customerSession = tempSession;
            if (isStarted()) {
                refreshAdapter();
            }
        }
    }

    public final void setCompanyCode(final String companyCode) {
        this.companyCode = companyCode;
    }

    public final void setUserId(final String userId) {
        this.userId = userId;
    }

    /**
     * Whatever Utilities.r returns is stored in the WeakReference field, so this field does not
     * keep the activity strongly reachable.
     */
    public final void attachHost(final CustomerActivity host) {
        this.host = Utilities.r(host);
    }

    /**
     * Merges the given insets into the padding when a view exists, and reports the action as
     * handled even when the view is gone.
     */
    @Override
    public boolean handleSelectAction(final Insets state) {
        final SearchListBinding2 binding = this.binding;
        if (binding != null) {
            applyInsets(this, state, binding);
        }
        return true;
    }

    /**
     * Same handling as handleSelectAction.
     */
    @Override
    public boolean handleDismissAction(final Insets state) {
        final SearchListBinding2 binding = this.binding;
        if (binding != null) {
            applyInsets(this, state, binding);
        }
        return true;
    }

    /**
     * Same handling as handleSelectAction.
     */
    @Override
    public boolean handleLongPressAction(final Insets state) {
        final SearchListBinding2 binding = this.binding;
        if (binding != null) {
            applyInsets(this, state, binding);
        }
        return true;
    }

    /**
     * Equal text, including two nulls, is ignored. Before the fragment starts, the text is only
     * stored, and onStart then shows it.
     */
    public static void applySearchText(final CustomerQueueSelectionFragment fragment, final String searchText) {
        if (!Objects.equals(fragment.searchText, searchText)) {
            fragment.searchText = searchText;
            if (fragment.isStarted()) {
                fragment.refreshAdapter();
            }
        }
    }

    @Override
    public final String getLogTagPrefix() {
        return "CustomerAssistanceQueueSelectionFragment";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // The binding lives until onDestroyView; every other method copies it into a local and
        // checks it for null, because callbacks can arrive after the view is gone.
        binding = (SearchListBinding2) DataBindingUtil.inflate(inflater,
                R.layout.customer_assistance_queue_selection_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        binding = null;
        // The adapter is a field and outlives the view, so it is detached from the destroyed
        // RecyclerView here.
        adapter.setRecyclerView(null);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter.setFragment(this);

        final SearchListBinding2 binding = this.binding;
        if (binding != null) {
            final RecyclerView recyclerView = binding.listView;
            adapter.setRecyclerView(recyclerView);

            recyclerView.setAdapter(adapter);
            // Tells RecyclerView that adapter changes do not change its own size, so updates skip
            // a full relayout.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false));

            final EditText searchView = binding.searchField;
            searchView.addTextChangedListener(new WeakFragmentTextWatcher(this, new WeakReference<>(this)));

            // The tooltip is only set on wearml-ready devices, and focus is only requested on
            // focusable devices.
            if (DeviceModel.isWearmlReady) {
                TooltipHelper.setTooltip(searchView, getString(R.string.general_search), null);
            }

            if (DeviceModel.isFocusable) {
                searchView.requestFocus();
            }
        }
    }

    @Override
    public void onReady() {
        final SearchListBinding2 binding = this.binding;
        if (binding != null) {
            // Resets the list padding, the adapter filter state and the frame padding to zero.
            // This undoes what applyInsets has built up, since applyInsets can only grow those
            // values.
            binding.listView.setPadding(0, 0, 0, 0);
            final CustomerQueueAdapter adapter = this.adapter;
            if (adapter != null) {
                adapter.setFilterState(Insets.NONE);
            }
            binding.frameLayout.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows any session or search text that was set before the fragment started.
        refreshAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The timer lambda captures only weakThis, and the fragment it yields, possibly null, goes
        // to Utilities.i with fetchQueueLists.
        final WeakReference<CustomerQueueSelectionFragment> weakThis = new WeakReference<>(this);
        refreshTimer = Timers.c(FETCH_TIMEOUT_MILLIS, true, () -> Utilities.i(weakThis.get(), CustomerQueueSelectionFragment::fetchQueueLists, null));
    }

    @Override
    public void onPause() {
        // The timer is cancelled here; fetchQueueLists also checks isResumed, so a tick already
        // under way after this does nothing.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onPause();
    }

    @Override
    public void updateLayout(@NonNull final View view) {
        super.updateLayout(view);

        // Only the holders in the visible adapter range are recolored. For location 3 and length 4
        // that means positions 3 to 6; a null holder fails both instanceof checks and is skipped.
        final RecyclerView recyclerView = adapter.getRecyclerView();
        if (recyclerView != null) {
            final TextRange visibleRange = CustomerQueueAdapter.getVisibleRange(recyclerView);
            if (visibleRange != null) {
                final Context context = recyclerView.getContext();
                final LayoutResources resources = LayoutResources.getInstance();
                final Integer overlayColor = resources.getOverlayColor(context);
                final Integer textColor = LayoutColorResolver.getTextColor(context);
                // A border is only used on focusable devices; one drawable is built and handed to
                // every selectable holder in the loop.
                final Integer borderColor = DeviceModel.isFocusable ? resources.getContrastingTextColor(context) : null;
                final ShapeDrawable borderDrawable = borderColor != null ? CustomerQueueAdapter.createBorderDrawable(context, borderColor) : null;

                final int location = visibleRange.location;
                for (int i = 0; i < visibleRange.length; i++) {
                    final StatefulViewHolder holder = (StatefulViewHolder) Utilities.b(StatefulViewHolder.class,
                            recyclerView.findViewHolderForAdapterPosition(location + i));
                    if (holder instanceof SectionViewHolder) {
                        ((SectionViewHolder) holder).setTextColor(textColor);
                    } else if (holder instanceof SelectableViewHolder) {
                        ((SelectableViewHolder) holder).setColors(textColor, overlayColor,
                                resources.getInfoIcon(context), borderDrawable);
                    }
                }
            }
        }

        // The background color is set on the root view even when there is no list.
        ViewUtils.setBackgroundColor(view, LayoutColorResolver.getBackgroundColor(view.getContext()));
    }

    public static void fetchQueueLists(final CustomerQueueSelectionFragment fragment) {
        // Precondition: the fragment is resumed and no request is already outstanding.
        if (!fragment.isResumed() || fragment.fetching) {
            return;
        }

        final Company customerSession = fragment.getCustomerSession();
        final String companyCode = customerSession != null ? customerSession.code : null;
        // A missing session or an empty company code returns before fetching is set, so the next
        // tick tries again.
        if (TextUtils.isEmpty(companyCode)) {
            return;
        }

        AppLog.debugTagged(fragment, String.format(Locale.US, "Fetching queue lists. "
                        + "[companyCode = '%s']",
                companyCode));

        // Set before the request is issued; clearFetching resets it.
        fragment.fetching = true;

        final CustomerNetworkManager serviceProvider = (CustomerNetworkManager) CustomerCoreManager.getInstance().getClient();
        final String userId = fragment.userId;
        final String inviteCode = fragment.companyCode;
        // One Completion instance is shared by both blocks given to the executor.
        final Blocks.Completion block =
                new Blocks.Completion<>(
                        new RequestCallback(fragment, companyCode),
                        new RequestCallback(fragment, companyCode),
                        new CaseBlock(2, fragment));

        serviceProvider.getExecutor().b(
                        new JwtTokenRequestBlock(companyCode, userId, inviteCode, block, 1),
                        new SpeechResponseBlock(1, block));
    }

    public static void clearFetching(final CustomerQueueSelectionFragment fragment) {
        fragment.fetching = false;
    }

    public static void onQueueListsFetched(final CustomerQueueSelectionFragment fragment,
                                           final AssistanceQueueListsData lists,
                                           final String companyCode) {
        AppLog.debugTagged(fragment, String.format(Locale.US, "Queue lists fetched. "
                        + "[companyCode = '%s']",
                companyCode));

        final List<AssistanceQueueExpertData> queuedCustomers = lists.queuedCustomers;
        final List<AssistanceQueueGroupData> groups = lists.agents;

        // The fetched lists go into the fragment's own final lists through Utilities.o before the
        // adapter is rebuilt.
        Utilities.o(fragment.queueItems, queuedCustomers);
        Utilities.o(fragment.queueGroups, groups);

        fragment.refreshAdapter();

        final List<String> queueNames = lists.queueNames;
        // Queue names take priority. When the first name is not empty, the activity shows this
        // fragment and requests call permission with that name, and no entry is chosen
        // automatically. An empty first name falls through to the count checks, and queueNames
        // must be non-null.
        if (!queueNames.isEmpty()) {
            final String firstLabel = (String) Utilities.e(queueNames);
            if (!TextUtils.isEmpty(firstLabel)) {
                final CustomerHomeMarker host = (CustomerHomeMarker) Utilities.p(fragment.host);
                if (host != null) {
                    final CustomerActivity activity = (CustomerActivity) host;
                    activity.showFragment(fragment);
                    activity.requestCallPermission(firstLabel);
                }
                return;
            }
        }

        // With 0 entries the activity picks a company expert. With exactly 1, a group is preferred
        // and the queued entry is used only when the group lookup yields null; for example, 1
        // group and 0 queued entries gives 1 and selects the group. With 2 or more entries, the
        // user chooses from the list.
        final int expertCount = groups.size() + queuedCustomers.size();
        if (expertCount <= 1) {
            if (expertCount < 1) {
                final CustomerHomeMarker host = (CustomerHomeMarker) Utilities.p(fragment.host);
                if (host != null) {
                    final Company customerSession = fragment.getCustomerSession();
                    if (customerSession != null) {
                        ((CustomerActivity) host)
                                .selectCompanyExpert(fragment, customerSession, fragment.companyCode);
                    }
                }
            } else {
                final AssistanceQueueGroupData group = (AssistanceQueueGroupData) Utilities.e(groups);
                if (group != null) {
                    final CustomerHomeMarker host = (CustomerHomeMarker) Utilities.p(fragment.host);
                    if (host != null) {
                        final Company customerSession = fragment.getCustomerSession();
                        if (customerSession != null) {
                            CustomerQueueSelectionFragment.notifyGroupSelected(fragment, host, group,
                                    customerSession);
                        }
                    }
                } else {
                    final AssistanceQueueExpertData expert = (AssistanceQueueExpertData) Utilities.e(queuedCustomers);
                    if (expert != null) {
                        final CustomerHomeMarker host = (CustomerHomeMarker) Utilities.p(fragment.host);
                        if (host != null) {
                            final Company customerSession = fragment.getCustomerSession();
                            if (customerSession != null) {
                                CustomerQueueSelectionFragment.notifyExpertSelected(fragment, host, expert,
                                        customerSession);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Without a session, the header title and company name are passed as null; the groups, entries
     * and search text are passed either way.
     */
    public final void refreshAdapter() {
        final List<AssistanceQueueExpertData> queueItems = this.queueItems;
        final List<AssistanceQueueGroupData> queueGroups = this.queueGroups;
        final String searchText = this.searchText;

        final Company customerSession = getCustomerSession();
        if (customerSession != null) {
            adapter.refresh(customerSession.queueSelectionHeaderTitle, customerSession.name, queueGroups,
                    queueItems, searchText);
        } else {
            adapter.refresh(null, null, queueGroups, queueItems, searchText);
        }
    }

    /**
     * Nothing happens without a live host; the session from getCustomerSession is handed to
     * Utilities.i together with the notifying lambda.
     */
    public final void selectQueueGroup(final AssistanceQueueGroupData group) {
        final CustomerHomeMarker host = (CustomerHomeMarker) Utilities.p(this.host);
        if (host != null) {
            Utilities.i(getCustomerSession(),
                    session -> notifyGroupSelected(this, host, group, (Company) session), null);
        }
    }

    public final void selectQueueExpert(final AssistanceQueueExpertData expert) {
        final CustomerHomeMarker host = (CustomerHomeMarker) Utilities.p(this.host);
        if (host != null) {
            Utilities.i(getCustomerSession(),
                    session -> notifyExpertSelected(this, host, expert, (Company) session), null);
        }
    }

    /**
     * The host must be a CustomerActivity or the cast throws. The code passed on is the fragment's
     * companyCode field, not the session's code.
     */
    public static void notifyGroupSelected(final CustomerQueueSelectionFragment fragment,
                                           final CustomerHomeMarker host,
                                           final AssistanceQueueGroupData group,
                                           final Company customerSession) {
        ((CustomerActivity) host).onGroupSelected(fragment, customerSession, group, fragment.companyCode);
    }

    public static void notifyExpertSelected(final CustomerQueueSelectionFragment fragment,
                                            final CustomerHomeMarker host,
                                            final AssistanceQueueExpertData expert,
                                            final Company customerSession) {
        ((CustomerActivity) host).onExpertSelected(fragment, customerSession, expert, fragment.companyCode);
    }

    @Nullable
    public final Company getCustomerSession() {
        // Returns null when no session has been set yet.
        return customerSession != null ? customerSession.copy() : null;
    }

    /**
     * Padding only ever grows here, because each side takes the max of its current value and the
     * inset. For example, bottom padding 8 with state.bottom 24 becomes 24, and a later
     * state.bottom of 0 leaves it at 24.
     */
    public static void applyInsets(final CustomerQueueSelectionFragment fragment, final Insets state,
                                   final SearchListBinding2 binding) {
        {
            final View view = binding.listView;
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                    Math.max(view.getPaddingBottom(), state.bottom));
        }

        final CustomerQueueAdapter adapter = fragment.adapter;
        if (adapter != null) {
            // The adapter's filter state is merged the same way, side by side with Insets.max.
            adapter.setFilterState(Insets.max(adapter.getFilterState(), state));
        }

        {
            final View view = binding.frameLayout;
            // Only the left and right of the frame take insets; its top and bottom are reset to 0
            // each call.
            view.setPadding(Math.max(view.getPaddingLeft(), state.left), 0,
                    Math.max(view.getPaddingRight(), state.right), 0);
        }
    }
}
