/*
 * Shows a searchable list of companies, or the user's stored favorites, in a fragment whose views
 * come from a SearchListBinding. Text from the search field goes through updateFilter into search,
 * which allows one request at a time; onSearchComplete clears that state and searches again if the
 * text changed meanwhile. showCompanies hands whichever list is active to the adapter, and three
 * static helpers switch the empty-state label, the list and the search bar from the flags
 * hasCompanies, hasResults and showingFavorites. Insets from select, swipe and long-press actions
 * only enlarge paddings until resetInsets shrinks them. The binding lives from onCreateView to
 * onDestroyView and the persistence listener from onStart to onStop, so most methods check one or
 * both.
 */
package com.dorvano.client.layout.fragments.customer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.MenuItemCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.application.ConstantsHolder;
import com.dorvano.client.application.ScreenEdge;
import com.dorvano.client.databinding.SearchListBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.LayoutColorResolver;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.client.layout.adapters.CompanySelectionViewHolder;
import com.dorvano.client.layout.adapters.CustomerCompanySelectionAdapter;
import com.dorvano.client.layout.adapters.ListItemMarker;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ServerHostBlock;
import com.dorvano.data.Company;
import com.dorvano.data.TextRange;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.TimeInterval;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.auth.CustomerNetworkManager;
import app.callbacks.AppLog;
import app.chat.IndicatorFragment;
import app.device.DeviceModel;
import app.device.ResourceCache;
import app.device.ToolbarConfig;
import app.device.ViewUtils;
import tracing.PerformanceTrace;
import tooltips.TooltipHelper;

public class CustomerCompanySelectionFragment extends IndicatorFragment implements ListItemMarker
{
    /**
     * Last trimmed text accepted by updateFilter. It starts as "" and must never be null, because
     * updateFilter and onSearchComplete call equals on it.
     */
    private String filterText;

    private SearchListBinding binding;
    /**
     * Registered with PersistenceHelper in onStart and removed in onStop; it is null while
     * stopped, so onStop removes it at most once.
     */
    private LazyObserver dataListener;

    private final CustomerCompanySelectionAdapter adapter = new CustomerCompanySelectionAdapter();

    /**
     * True when the list last passed to showCompanies was not empty; updateListVisibility reads it
     * to choose between the list and the empty-state views.
     */
    private boolean hasCompanies;
    /**
     * Read by updateEmptyText to pick the result label over the help text.
     */
    private boolean hasResults;

    /**
     * Latest company list, kept even while favorites are shown so that turning favorites off can
     * show it again. It starts as an empty list rather than null because setCompanies calls equals
     * on it.
     */
    private List<Company> companies = Collections.emptyList();
    /**
     * True while a request is in flight; search returns early while it is set, and
     * onSearchComplete clears it.
     */
    private boolean searching;

    private boolean showingFavorites;

    public CustomerCompanySelectionFragment()
    {
        ConstantsHolder.getConstants();

        showingFavorites = false;
        filterText = "";
    }

    // Overridden Methods

    @Override
    public String getLogTagPrefix()
    {
        return "CustomerCompanySelectionFragment";
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.company_selection, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        final int id = item.getItemId();

        // The off item is the one visible while favorites are hidden, so choosing it turns
        // favorites on, and the on item turns them off.
        if (id == R.id.action_favourite_off)
        {
            setShowFavorites(true);
            return true;
        }
        else if (id == R.id.action_favourite_on)
        {
            setShowFavorites(false);
            return true;
        }

        return false;
    }

    @Override
    public ToolbarConfig createVoiceCommands()
    {
        BaseApplication.getInstance();
        PerformanceTrace.getInstance();

        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        adapter.setListener(this);

        final ActivityIndicatorView indicator = getIndicatorView();

        if (indicator != null)
        {
            indicator.setText(getString(R.string.general_loading));
        }

        // The adapter listener and indicator text are set before this check, so they still apply
        // when no binding was inflated.
        if (binding == null)
        {
            return;
        }

        // Handles link taps in the label, which updateEmptyText may fill with HTML help text.
        binding.labelText.setMovementMethod(new CustomerLinkHandler(this));

        final RecyclerView listView = binding.listView;

        adapter.setRecyclerView(listView);
        listView.setAdapter(adapter);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(listView.getContext()));

        final TextView searchField = binding.searchField;
        // The router reaches the fragment only through a WeakReference.
        searchField.setOnEditorActionListener(new EditorActionRouter(0, new WeakReference<>(this)));

        if (DeviceModel.isWearmlReady)
        {
            TooltipHelper.applyTooltip(searchField, getString(R.string.company_field_search_placeholder), null);
        }
    }

    @Override
    public void updateLayout(@NonNull View view)
    {
        super.updateLayout(view);

        final Context context = view.getContext();

        ViewUtils.setBackgroundColor(view, LayoutColorResolver.getBackgroundColor(context));

        final RecyclerView recycler = adapter.getRecyclerView();

        if (recycler != null)
        {
            // visible gives a start position and a count: location 3 with length 4 recolors
            // positions 3 to 6. A position with no bound row gives a null holder and is skipped.
            final TextRange visible = CustomerCompanySelectionAdapter.visibleRange(recycler);

            if (visible != null)
            {
                // Refreshes the colors of the rows currently on screen.
                for (int i = 0, position = visible.location; i < visible.length; ++i, ++position)
                {
                    final CompanySelectionViewHolder holder = (CompanySelectionViewHolder) Utilities.b(CompanySelectionViewHolder.class, recycler.findViewHolderForAdapterPosition(position));

                    if (holder != null)
                    {
                        holder.applyTextColors();
                    }
                }
            }
        }

        final SearchListBinding binding = this.binding;

        if (binding == null)
        {
            return;
        }

        final LayoutResources resources = LayoutResources.getInstance();

        ViewUtils.setImageDrawable(binding.backgroundLogo, resources.getYellowBackgroundLogo(context));
        ViewUtils.setBackgroundKeepPadding(binding.labelContainer, resources.getBubbleBackground(context));

        final TextView labelText = binding.labelText;
        // The link color changes only when the resolver returns a color; a null result leaves the
        // current link color.
        final Integer color = LayoutColorResolver.getTitleTextColor(context);

        if (color != null)
        {
            final int color_ = color;

            if (labelText != null)
            {
                labelText.setLinkTextColor(color_);
            }
        }

        ViewUtils.setTextColor(labelText, LayoutColorResolver.getTextColor(context));
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // A new observer is made on every start; onStop removes this same instance, so starts and
        // stops must pair.
        PersistenceHelper.addListener(dataListener = new LazyObserver(this));

        final List<Company> list;

        // Favorites are read from stored JSON on every start, and a null parse result is shown as
        // an empty list.
        if (showingFavorites)
        {
            final List<Company> favorites = Company.listFromJson(StorageManager.getJson("favorited_companies"));
            list = favorites == null ? Collections.emptyList() : favorites;
        }
        else
        {
            list = companies;
        }

        // showCompanies refreshes list visibility only when the empty state flips, so the three
        // updates below refresh every view regardless.
        showCompanies(list);

        if (binding != null)
        {
            updateEmptyText(this, binding);
        }

        if (binding != null)
        {
            updateListVisibility(this, binding);
        }

        if (binding != null)
        {
            updateHeaderVisibility(this, binding);
        }
    }

    @Override
    public void onStop()
    {
        final LazyObserver observer = dataListener;

        // The null check keeps a second onStop, or one with no onStart before it, from removing
        // anything.
        if (observer != null)
        {
            PersistenceHelper.removeListener(observer);
            dataListener = null;
        }

        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        // After this, each helper that needs views finds null, which is why every call site checks
        // binding first.
        binding = null;

        super.onDestroyView();
    }

    @Override
    public boolean handleSelectAction(Insets insets)
    {
        // All three action handlers apply the insets the same way and report the action as
        // handled.
        if (binding != null)
        {
            applyInsets(this, insets, binding);
        }

        return true;
    }

    @Override
    public boolean handleSwipeAction(Insets insets)
    {
        if (binding != null)
        {
            applyInsets(this, insets, binding);
        }

        return true;
    }

    @Override
    public boolean handleLongPressAction(Insets insets)
    {
        if (binding != null)
        {
            applyInsets(this, insets, binding);
        }

        return true;
    }

    /**
     * Undoes what applyInsets grows. Content returns to the base padding on every side, the list
     * to its vertical padding, the search bar to zero, and the adapter filter to Insets.NONE.
     */
    public void resetInsets()
    {
        if (binding == null)
        {
            return;
        }

        // Margins go back to zero, since applyInsets sets them equal to the insets.
        ViewUtils.applyLayoutParams(binding.activityIndicator, ViewGroup.MarginLayoutParams.class, params -> params.setMargins(0, 0, 0, 0));

        final View view = binding.contentLayout;

        final int padding = getContentPadding(view.getContext());
        view.setPadding(padding, padding, padding, padding);

        final View listView = binding.listView;
        final Float dimension = ResourceCache.getDimension(listView.getContext(), R.dimen.customer_company_selection_list_vertical_padding);
        // A missing dimension resource counts as zero padding.
        final int verticalPadding = dimension == null ? 0 : Math.round(dimension);
        listView.setPadding(0, verticalPadding, 0, verticalPadding);

        final CustomerCompanySelectionAdapter adapter = this.adapter;

        if (adapter != null)
        {
            adapter.setFilter(Insets.NONE);
        }

        binding.searchBar.setPadding(0, 0, 0, 0);
    }

    // Overridden Methods

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ConstantsHolder.getConstants();
        // Without this, the host does not call onCreateOptionsMenu or onPrepareOptionsMenu for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The binding is kept until onDestroyView clears it, and all helpers read it from this
        // field.
        binding = DataBindingUtil.inflate(inflater, R.layout.customer_company_selection_fragment, container, false);

        return binding.getRoot();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu)
    {
        // Exactly one favorite item is shown: off while favorites are hidden, on while they are
        // shown.
        final boolean showing_favorites = isShowingFavorites();

        final MenuItem favourite = menu.findItem(R.id.action_favourite_off);

        if (favourite != null)
        {
            favourite.setVisible(!showing_favorites);
        }

        final MenuItem favourite_on = menu.findItem(R.id.action_favourite_on);

        if (favourite_on != null)
        {
            favourite_on.setVisible(showing_favorites);
        }

        // Voice tooltips are added to the menu items only when DeviceModel.isWearmlReady is set.
        if (DeviceModel.isWearmlReady)
        {
            if (favourite != null)
            {
                MenuItemCompat.setContentDescription(favourite, TooltipHelper.buildTooltip(getString(R.string.voice_command_company_selection_show_favorites), ScreenEdge.LEFT));
            }

            if (favourite_on != null)
            {
                MenuItemCompat.setContentDescription(favourite_on, TooltipHelper.buildTooltip(getString(R.string.voice_command_company_selection_hide_favorites), ScreenEdge.LEFT));
            }
        }
    }

    /**
     * Padding only grows here: each side takes the larger of its current value and base plus
     * inset. With base 16, current left 16 and insets.left 24, left becomes 40. A later call with
     * insets.left 0 keeps 40; only resetInsets shrinks it.
     */
    public static void applyInsets(final CustomerCompanySelectionFragment fragment, final Insets insets, final SearchListBinding binding)
    {
        final View indicator = binding.activityIndicator;

        // Indicator margins are set to the insets themselves rather than grown like the paddings
        // below.
        ViewUtils.applyLayoutParams(indicator, ViewGroup.MarginLayoutParams.class, params -> params.setMargins(insets.left, insets.top, insets.right, insets.bottom));

        final View content = binding.contentLayout;
        final int padding = getContentPadding(content.getContext());

        final int bottom = Math.max(content.getPaddingBottom(), insets.bottom + padding);
        final int left = Math.max(content.getPaddingLeft(), padding + insets.left);
        final int right = Math.max(content.getPaddingRight(), padding + insets.right);

        content.setPadding(left, content.getPaddingTop(), right, bottom);

        final View list = binding.listView;
        final Float dimension = ResourceCache.getDimension(list.getContext(), R.dimen.customer_company_selection_list_vertical_padding);
        final int verticalPadding = dimension == null ? 0 : Math.round(dimension);
        // The list bottom grows the same way: vertical padding 12 with insets.bottom 30 gives at
        // least 42, while left, right and top keep their values.
        final int listBottom = Math.max(list.getPaddingBottom(), verticalPadding + insets.bottom);

        list.setPadding(list.getPaddingLeft(), list.getPaddingTop(), list.getPaddingRight(), listBottom);

        final CustomerCompanySelectionAdapter adapter = fragment.adapter;

        if (adapter != null)
        {
            final Insets filter = adapter.getFilter();
            // Each call replaces the adapter value with Insets.a of the old value and the new
            // insets. resetInsets sets it back to Insets.NONE.
            adapter.setFilter(Insets.max(filter, insets));
        }

        final View searchBar = binding.searchBar;

        // The search bar's sides also only grow, to at least the insets, and its top and bottom
        // are forced to zero.
        searchBar.setPadding(Math.max(searchBar.getPaddingLeft(), insets.left), 0, Math.max(searchBar.getPaddingRight(), insets.right), 0);
    }

    public static void updateEmptyText(CustomerCompanySelectionFragment fragment, SearchListBinding binding)
    {
        final TextView label_text = binding.labelText;

        // Favorites mode wins over hasResults. With neither set, the help text is parsed as legacy
        // HTML.
        if (fragment.showingFavorites)
        {
            label_text.setText(fragment.getString(R.string.company_favorites_empty_list_text));
        }
        else if (fragment.hasResults)
        {
            label_text.setText(fragment.getString(R.string.company_result_text));
        }
        else
        {
            label_text.setText(Html.fromHtml(fragment.getString(R.string.company_help_text), Html.FROM_HTML_MODE_LEGACY));
        }
    }

    public static void updateListVisibility(CustomerCompanySelectionFragment fragment, SearchListBinding binding)
    {
        final boolean has_companies = fragment.hasCompanies;

        // 0 is View.VISIBLE. With companies, the logo and label hide and the list shows; otherwise
        // it is the reverse. INVISIBLE keeps each hidden view's space in the layout.
        ViewUtils.setVisibility(binding.backgroundLogo, has_companies ? View.INVISIBLE : 0);
        ViewUtils.setVisibility(binding.labelContainer, has_companies ? View.INVISIBLE : 0);
        ViewUtils.setVisibility(binding.listView, !has_companies ? View.INVISIBLE : 0);
    }

    public static void updateHeaderVisibility(CustomerCompanySelectionFragment fragment, SearchListBinding binding)
    {
        // 8 is View.GONE, so in favorites mode the search bar takes no space at all.
        ViewUtils.setVisibility(binding.searchBar, !fragment.showingFavorites ? 0 : 8);
    }

    public static void updateFilter(TextView view, CustomerCompanySelectionFragment fragment)
    {
        final String old_value = fragment.filterText;

        final CharSequence text = view.getText();
        // The text is trimmed before comparing. Old "acme" with field text " acme " starts no
        // search, while " acm" sets filterText to "acm" and calls search.
        final String new_value = text.toString().trim();

        if (!old_value.equals(new_value))
        {
            fragment.filterText = new_value;
            fragment.search(new_value);
        }
    }

    public final boolean isShowingFavorites()
    {
        return showingFavorites;
    }

    public final void onSearchComplete(final String term)
    {
        setIndicatorVisible(true);

        searching = false;

        // Catches text typed while a request ran. If search("ac") is in flight and updateFilter
        // sets filterText to "acme", that search returns early; completion with term "ac" then
        // sees the mismatch and starts search("acme").
        if (!filterText.equals(term))
        {
            search(filterText);
        }
    }

    public final void setCompanies(List<Company> companies)
    {
        // An equal list is ignored. A new list is always stored but shown only when started and
        // not in favorites mode; otherwise onStart or setShowFavorites shows it later.
        if (!this.companies.equals(companies))
        {
            this.companies = companies;

            if (isStarted() && !showingFavorites)
            {
                showCompanies(companies);
            }
        }
    }

    public final void setShowFavorites(final boolean show)
    {
        // Asking for the current mode does nothing, not even a menu refresh.
        if (showingFavorites != show)
        {
            showingFavorites = show;

            if (show)
            {
                closeHost();
            }

            // While stopped, no views are touched; onStart picks the list for the new mode.
            if (isStarted())
            {
                final List<Company> list;

                if (show)
                {
                    final List<Company> favorites = Company.listFromJson(StorageManager.getJson("favorited_companies"));
                    list = favorites == null ? Collections.emptyList() : favorites;
                }
                else
                {
                    list = companies;
                }

                showCompanies(list);
                if (binding != null)
                {
                    updateEmptyText(this, binding);
                }
                if (binding != null)
                {
                    updateHeaderVisibility(this, binding);
                }
            }

            // Invalidating the menu makes onPrepareOptionsMenu run again and swap the favorite
            // items.
            final Activity activity = getActivity();

            if (activity != null)
            {
                activity.invalidateOptionsMenu();
            }
        }
    }

    public final void showCompanies(final List<Company> companies)
    {
        final boolean has_companies = !companies.isEmpty();

        // Visibility is refreshed only when the list flips between empty and non-empty, but the
        // adapter receives every list.
        if (hasCompanies != has_companies)
        {
            hasCompanies = has_companies;

            if (isStarted() && binding != null)
            {
                updateListVisibility(this, binding);
            }
        }

        adapter.setCompanies(companies);
    }

    public final void search(final String filter_text)
    {
        if (searching)
        {
            return;
        }

        // Empty or null text clears the companies without a request, and searching stays false.
        if (TextUtils.isEmpty(filter_text))
        {
            setCompanies(Collections.emptyList());
            return;
        }

        // Set before the request, so every call to search until onSearchComplete returns early.
        searching = true;

        setIndicatorVisible(false);

        final String method_description = String.format(Locale.US, "Searching companies. [filter = '%s']", filter_text);

        AppLog.infoTagged(this, method_description);

        final TimeInterval time = new TimeInterval();
        time.b();

        // The client from CustomerCoreManager must be a CustomerNetworkManager, or this cast
        // throws ClassCastException.
        final CustomerNetworkManager network_estimates = (CustomerNetworkManager) CustomerCoreManager.getInstance().getClient();
        // Both callbacks of the completion get the same fragment, filter text and timer.
        final Blocks.Completion completion = new Blocks.Completion<>(new AuthCallbacks(this, filter_text, time), new AuthCallbacks(this, filter_text, time));

        final CustomerNetworkManager network = (CustomerNetworkManager) network_estimates;

        //noinspection unchecked
        network.getExecutor().then(new ServerHostBlock(filter_text, completion, 6), new SpeechResponseBlock(1, completion));
    }

}
