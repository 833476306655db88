/*
 * Builds and binds the navigation drawer list from up to two menu sections. setSections flattens
 * each non-empty section into a header row followed by its entries, diffs that against the current
 * rows and sends the changes to this adapter. The view type stored on each item selects the layout
 * in onCreateViewHolder. Insets set through setState are pushed to visible holders right away and
 * to other holders when they are bound. setRecyclerView attaches the adapter and configures the
 * list it is given.
 */
package com.dorvano.client.layout.drawer;

import androidx.core.graphics.Insets;
import androidx.recyclerview.widget.DiffUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.DeviceModel;
import app.device.ViewUtils;

import com.dorvano.client.glasses.R;
import com.syvonia.jfkit.utilities.Utilities;

import tooltips.TooltipHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class DrawerAdapter extends RecyclerView.Adapter
{
    /**
     * Equals DrawerViewHolder.VIEW_TYPE_BASE, which HeaderItem uses as its view type, so header
     * items always reach the header layout.
     */
    private static final int VIEW_HEADER = DrawerViewHolder.VIEW_TYPE_BASE;
    /**
     * Lower-section entries; upper-section entries use type 2. The two types share ItemViewHolder
     * but inflate different layouts.
     */
    private static final int VIEW_MENU_ITEM = 1;
    private static final int VIEW_MENU_ITEM_UPPER_SECTION = 2;

    /**
     * Current rows in display order; replaced as a whole by setSections.
     */
    private final List<DrawerItem> items = new ArrayList<>();
    private WeakReference<RecyclerView> recyclerView;
    /**
     * Insets shared with every holder; setState updates it and onBindViewHolder copies it into
     * each bound holder.
     */
    private Insets state = Insets.NONE;

    @Override
    public final int getItemCount()
    {
        return items.size();
    }

    @Override
    public final int getItemViewType(final int position)
    {
        return items.get(position).viewType;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        final DrawerViewHolder drawerHolder = (DrawerViewHolder) holder;
        final DrawerItem item = items.get(position);
        // Holders can be recycled from earlier positions, so the current insets are applied on
        // every bind, not only when a holder is created.
        drawerHolder.setState(state);
        // Both checks must match; a mismatched item and holder pair gets the insets and no
        // content.
        if (item instanceof HeaderItem && drawerHolder instanceof HeaderViewHolder)
        {
            final HeaderViewHolder header = (HeaderViewHolder) drawerHolder;
            final HeaderData data = ((HeaderItem) item).data;
            View imageAndTextContainer = header.itemView;
            ViewUtils.setImageDrawable(header.icon, data.getIcon());
            // The badge value from HeaderData is used as the background color of the whole header
            // row.
            ViewUtils.setBackgroundColor(imageAndTextContainer, data.getBadge());
            if (DeviceModel.isWearmlReady) TooltipHelper.hideTooltip(imageAndTextContainer);

        } else if (item instanceof MenuItem2 && drawerHolder instanceof ItemViewHolder)
        {
            final ItemViewHolder menuHeader = (ItemViewHolder) drawerHolder;
            final MenuEntry entry = ((MenuItem2) item).entry;
            // Stored on the holder so that its click listener runs the action of the entry
            // currently bound to it.
            menuHeader.block = entry.getBlock();
            ViewUtils.setText(menuHeader.text, entry.getTitle());
            if (DeviceModel.isWearmlReady)
            {
                TooltipHelper.showTooltip(menuHeader.itemView, entry.getSubtitle(), null);
            }
            // Hidden dividers use GONE, so they take up no space in the row.
            ViewUtils.setVisibility(menuHeader.bottomDivider, ((MenuItem2) item).showsBottomDivider() ? View.VISIBLE : View.GONE);
            ViewUtils.setVisibility(menuHeader.topDivider, ((MenuItem2) item).showsTopDivider() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        final Context context = viewGroup.getContext();

        final LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType)
        {
            // Each view type maps to one layout; any value other than 0, 1 or 2 throws.
            case VIEW_HEADER:
                return new HeaderViewHolder(inflater.inflate(R.layout.drawer_menu_header, viewGroup, false));

            case VIEW_MENU_ITEM:
                return new ItemViewHolder(inflater.inflate(R.layout.drawer_menu_bottom_item, viewGroup, false));

            case VIEW_MENU_ITEM_UPPER_SECTION:
                return new ItemViewHolder(inflater.inflate(R.layout.drawer_menu_top_item, viewGroup, false));

            default:
                throw new IllegalArgumentException("Unsupported view type!");
        }
    }

    public final Insets getState()
    {
        return state;
    }

    public final void setState(final Insets insets)
    {
        // Equal insets return early, so repeated calls do not walk the children.
        if (!state.equals(insets))
        {
            state = insets;
            Utilities.i(Utilities.p(recyclerView), view -> {
                // Apply the new state to the view holders currently shown.
                final RecyclerView list = (RecyclerView) view;
                // Only children currently attached are visited; holders bound later get the insets
                // in onBindViewHolder.
                for (int index = 0; index < list.getChildCount(); index++)
                {
                    final RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(index));
                    if (holder instanceof DrawerViewHolder)
                    {
                        ((DrawerViewHolder) holder).setState(insets);
                    }
                }
            }, null);
        }
    }

    public final void setRecyclerView(final RecyclerView recyclerView)
    {
        // Passing the list that is already set does nothing, so the layout manager is not replaced
        // again.
        if (Utilities.p(this.recyclerView) != recyclerView)
        {
            this.recyclerView = Utilities.r(recyclerView);
            // With a null argument, no list is configured.
            if (recyclerView != null)
            {
                // Fixed size is set because row changes here do not change the list's own
                // dimensions.
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                recyclerView.setAdapter(this);
            }
        }
    }

    /**
     * Sections that are null or have no entries add nothing, not even a header. For example, an
     * upper section with 3 entries and a lower section with 2 give 7 rows: header, 3 upper items
     * with bottom dividers, header, a lower item with both dividers, then one with a bottom
     * divider.
     */
    public final void setSections(final MenuSection upperSection, final MenuSection lowerSection)
    {
        final ArrayList<DrawerItem> newItems = new ArrayList<>();

        if (upperSection != null)
        {
            final List<MenuEntry> entries = upperSection.getEntries();
            final int size = entries.size();

            if (size > 0)
            {
                final HeaderData data = upperSection.getHeader();
                newItems.add(new HeaderItem(data));
                for (int i = 0; i < size; i++)
                {
                    final MenuEntry entry = entries.get(i);
                    newItems.add(new MenuItem2(VIEW_MENU_ITEM_UPPER_SECTION, entry, DividerVisibility.BOTTOM_VISIBLE));
                }
            }
        }

        if (lowerSection != null)
        {
            final List<MenuEntry> entries = lowerSection.getEntries();
            final int size = entries.size();

            if (size > 0)
            {
                final HeaderData data = lowerSection.getHeader();
                newItems.add(new HeaderItem(data));
                // Only the first lower entry also gets a top divider.
                newItems.add(new MenuItem2(VIEW_MENU_ITEM, entries.get(0), DividerVisibility.BOTH_VISIBLE));
                for (int i = 1; i < size; i++)
                {
                    final MenuEntry entry = entries.get(i);
                    newItems.add(new MenuItem2(VIEW_MENU_ITEM, entry, DividerVisibility.BOTTOM_VISIBLE));
                }
            }
        }

        // oldItems is the same list object as items, not a copy, so the diff has to be calculated
        // before items is touched.
        final List<DrawerItem> oldItems = items;
        final DrawerDiffCallback callback = new DrawerDiffCallback(this, oldItems, newItems);
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);
        Utilities.o(items, newItems);
        // Dispatching after the list change makes the insert, remove and move notifications match
        // the new contents.
        result.dispatchUpdatesTo(this);
    }
}
