/*
 * Backs a RecyclerView of title, section-header and clickable group and expert rows. refresh
 * cancels earlier work on a private operation queue and adds a QueueFilterOperation for the new
 * groups, experts and filter. That operation reads and replaces the rows list through getRows and
 * dispatches a DiffUtil result back to this adapter. A separate filterState value is applied to
 * each holder when it is bound, and setFilterState pushes a changed value to the holders currently
 * on screen.
 */
package com.dorvano.client.layout.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.databinding.AbstractSpacerBinding;
import com.dorvano.client.databinding.AbstractTitleTextBinding;
import com.dorvano.client.databinding.ImageButtonRowBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.customer.CustomerQueueSelectionFragment;
import com.dorvano.data.AssistanceQueueExpertData;
import com.dorvano.data.AssistanceQueueGroupData;
import com.dorvano.data.TextRange;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class CustomerQueueAdapter extends RecyclerView.Adapter
{
    /**
     * Each entry is a RowItem whose viewType picks the holder; QueueFilterOperation replaces the
     * contents through getRows, so this one list instance serves the adapter's whole lifetime.
     */
    private final java.util.List rows;
    private final OperationQueue queue;
    /**
     * Held weakly so the adapter doesn't keep the view or fragment alive; the getters can
     * therefore come back empty, which setFilterState checks for.
     */
    private WeakReference<RecyclerView> recyclerRef;
    private WeakReference<SelectableRow> fragmentRef;
    /**
     * Starts at Insets.NONE, the same initial value a new StatefulViewHolder has, so binding
     * before any setFilterState call triggers no onStateChanged.
     */
    private androidx.core.graphics.Insets filterState;
    private static final String TAG = "CustomerAssistanceQueueSelectionAdapter";

    public CustomerQueueAdapter ()
    {
        rows = new ArrayList();
        filterState = androidx.core.graphics.Insets.NONE;
        // One queue per adapter; refresh clears it before adding new work.
        queue = OperationQueue.newQueue(1, "CustomerAssistanceQueueSelectionAdapter.updateQueue");
    }

    /**
     * The rectangle paints only its outline, 2 dp converted to pixels for the given context, in
     * the given color; the interior is left unpainted.
     */
    public static ShapeDrawable createBorderDrawable
    (
        final Context context,
        final int     color
    ) {
        final ShapeDrawable source = new ShapeDrawable(new RectShape());

        final Paint paint = source.getPaint();
        paint.setColor(color);
        paint.setStrokeWidth(Utilities.convertDpToPixels(context, 2.F));
        paint.setStyle(Paint.Style.STROKE);

        return source;
    }

    /**
     * Returns the live list, not a copy, so changes made through it show up in getItemCount and
     * binding; QueueFilterOperation copies it through an OperationTask run on the main thread.
     */
    public static java.util.List getRows (final CustomerQueueAdapter id)
        { return id.rows; }

    /**
     * Returns null unless the layout manager is a LinearLayoutManager and both first and last
     * visible positions exist. Location is the lower position and length counts both ends: first 3
     * and last 7 gives location 3, length 5.
     */
    public static TextRange getVisibleRange (final RecyclerView recyclerView)
    {
        final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        final LinearLayoutManager layoutManager = (LinearLayoutManager) Utilities.castOrNull(LinearLayoutManager.class, lm);
        if (layoutManager != null)
        {
            final int start = layoutManager.findFirstVisibleItemPosition();

            if (start != RecyclerView.NO_POSITION)
            {
                final int end = layoutManager.findLastVisibleItemPosition();

                if (end != RecyclerView.NO_POSITION)
                {
                    final int min = Math.min(start, end);
                    final int max = Math.max(start, end);

                    return new TextRange(min, max - min + 1);
                }
            }
        }

        return null;
    }

    public final RecyclerView getRecyclerView ()
        { return (RecyclerView) Utilities.unwrap(recyclerRef); }

    public final void setFragment
    (
        final CustomerQueueSelectionFragment fragment
    ) {
        fragmentRef = Utilities.weakReference(fragment);
    }

    /**
     * An equal value returns at once and touches no holder. A new value is stored first, so
     * holders bound later pick it up in onBindViewHolder; then each position in the visible range
     * gets a SelectionStateSetter built with it. Nothing is pushed when no RecyclerView is set or
     * nothing is visible.
     */
    public final void setFilterState
    (
        final androidx.core.graphics.Insets insets
    ) {
        if (!filterState.equals(insets)) {
            filterState = insets;
        }
        else
            return;

        final RecyclerView rv = getRecyclerView();
        if (rv != null) {
            final TextRange range = getVisibleRange(rv);
            if (range != null) {
                int startPos = range.location;
                for (int i = 0; i < range.length; ++i) {
                    final RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(startPos + i);
                    final SelectionStateSetter consumer = new SelectionStateSetter(0, insets);
                    Utilities.ifNotNull(Utilities.castOrNull(StatefulViewHolder.class, holder), consumer, null);
                }
            }
        }
    }

    public final void setRecyclerView
    (
        final RecyclerView reference
    ) {
        recyclerRef = Utilities.weakReference(reference);
    }

    /**
     * The QueueFilterOperation constructor runs here on the calling thread and copies non-empty
     * lists, so later edits to groups or experts don't change what it filters; filtering, sorting
     * and diffing all happen inside the operation.
     */
    public final void refresh
    (
        final String            title,
        final String            subtitle,
        final java.util.List    groups,
        final java.util.List    experts,
        final String            filter
    ) {
        final OperationQueue queue = this.queue;
        queue.cancelAllOperations();
        queue.d(
            new QueueFilterOperation
            (
                this,
                title,
                subtitle,
                groups,
                experts,
                filter
            ),
            false
        );
    }

    public final int getItemCount () {
        return rows.size();
    }

    /**
     * The value must be one of the three view types onCreateViewHolder handles, or creation
     * throws.
     */
    public final int getItemViewType (final int position) {
        return ((RowItem) rows.get(position)).viewType;
    }

    /**
     * State is applied before content so each holder, new or recycled, reflects the current
     * filterState. A row model that doesn't match the holder kind returns early and leaves the
     * holder's content as it was.
     */
    public final void onBindViewHolder
    (
        final RecyclerView.ViewHolder item,
        final int      position
    ) {
        final StatefulViewHolder statefulHolder = (StatefulViewHolder) item;
        final RowItem key = (RowItem) rows.get(position);

        statefulHolder.setState(filterState);
        if (statefulHolder instanceof HeaderViewHolder)
        {
            final HeaderViewHolder holder = (HeaderViewHolder) statefulHolder;
            if (key instanceof TitledItem)
            {
                final TitledItem header = (TitledItem) key;
                holder.setSubtitle(header.subtitle);
                holder.setTitle(header.title);
            }
            else
                return;
        }
        else if (statefulHolder instanceof SectionViewHolder)
        {
            final SectionViewHolder holder = (SectionViewHolder) statefulHolder;
            if (key instanceof HeaderItem)
            {
                final HeaderItem header = ((HeaderItem) key);
                holder.setHidden(header.paused);
                holder.setTitle(header.name);
            }
            else
                return;
        }
        else if (statefulHolder instanceof SelectableViewHolder)
        {
            final SelectableViewHolder holder = (SelectableViewHolder) statefulHolder;

            if (key instanceof ActiveUserItem)
            {
                final ActiveUserItem user = (ActiveUserItem) key;
                final AssistanceQueueExpertData expert = user.user;

                // Set to null explicitly, since a recycled holder may still carry a group row's
                // subtitle.
                holder.setSubtitle(null);
                holder.setLabel(expert.getTitle());
                holder.setStatus(expert.queueType);
                holder.setDescription(expert.getDisplayName());

                // The click consumer holds the adapter only weakly; it is built with 0 for expert
                // rows and 1 for group rows.
                final WeakReference<CustomerQueueAdapter> ref = new WeakReference<CustomerQueueAdapter>(this);
                SelectableViewHolder.setClickListener(holder, new CompanySelectionConsumer(ref, expert, 0));
            }
            else if (key instanceof QueuedUserItem)
            {
                final QueuedUserItem entryWrapper = (QueuedUserItem) key;
                final AssistanceQueueGroupData entry = entryWrapper.queueEntry;

                // For group rows the description is both label and description, with the group
                // name as subtitle.
                final String displayName = entry.description;

                holder.setSubtitle(entry.groupName);
                holder.setLabel(displayName);
                holder.setStatus(entry.queueType);
                holder.setDescription(displayName);

                final WeakReference<CustomerQueueAdapter> ref = new WeakReference<CustomerQueueAdapter>(this);
                SelectableViewHolder.setClickListener(holder, new CompanySelectionConsumer(ref, entry, 1));
            }
        }
    }

    /**
     * View type 0 inflates the title header, 1 the section header and 2 the selectable row, each
     * with its own binding class; inflating without attaching leaves attachment to RecyclerView.
     */
    public final RecyclerView.ViewHolder onCreateViewHolder
    (
        final ViewGroup group,
        final int             viewType)
    {
        final LayoutInflater inflater = LayoutInflater.from(group.getContext());
        final StatefulViewHolder viewHolder;
        switch (viewType)
        {
            case StatefulViewHolder.DEFAULT_VIEW_TYPE:
                viewHolder = new HeaderViewHolder
                (
                    (AbstractTitleTextBinding)
                    DataBindingUtil.inflate
                    (
                        inflater,
                        R.layout.customer_assistance_queue_selection_row_header,
                        group,
                        false
                    )
                );
                break;

            case 1:
                viewHolder = new SectionViewHolder
                (
                    (AbstractSpacerBinding)
                    DataBindingUtil.inflate
                    (
                        inflater,
                        R.layout.customer_assistance_queue_selection_row_section_header,
                        group,
                        false
                    )
                );
                break;

            case 2:
                viewHolder = new SelectableViewHolder
                (
                    (ImageButtonRowBinding)
                    DataBindingUtil.inflate
                    (
                        inflater,
                        R.layout.customer_assistance_queue_selection_row_section_item,
                        group,
                        false
                    )
                );
                break;

            default:
                throw new IllegalStateException("Unsupported view type!");
        }

        return viewHolder;
    }

    public final SelectableRow getFragment ()
        { return (SelectableRow) Utilities.unwrap(fragmentRef); }

    public final androidx.core.graphics.Insets getFilterState ()
        { return filterState; }
}
