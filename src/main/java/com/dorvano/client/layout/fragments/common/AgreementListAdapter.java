/*
 * Feeds a RecyclerView with a header at position 0 and one checkbox row per AgreementEntry, so
 * position p shows items[p - 1]. The host fragment and the RecyclerView are held through weak
 * references: the fragment says whether each entry is selected, and the RecyclerView lets padding
 * changes reach visible holders at once. Listener and filter changes are posted as
 * AdapterActionBlock to OperationQueue.j() instead of being applied inline. A new listener rebinds
 * every row; a new filter rebinds only the header. The cached padding is reapplied on every bind,
 * so holders that were off screen catch up later.
 */
package com.dorvano.client.layout.fragments.common;

import android.view.LayoutInflater;
import androidx.core.graphics.Insets;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import agreement.AgreementEntry;

import com.dorvano.client.databinding.CheckboxBindingBase;
import com.dorvano.client.databinding.TextLabelBindingBase;
import com.dorvano.client.glasses.R;
import com.dorvano.data.TextRange;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Adapter for handling agreement rows.
 */
public final class AgreementListAdapter extends RecyclerView.Adapter {

    /**
     * Holds only the rows and never the header, which is why the count adds one and positions
     * subtract one.
     */
    private final List<AgreementEntry> items = new ArrayList<>();
    /**
     * Weak, so the adapter does not keep the fragment alive; once the fragment is gone getListener
     * returns null and rows bind unchecked.
     */
    private WeakReference<ListHost> listenerRef;
    private WeakReference<RecyclerView> recyclerRef;
    private int pendingIndex;
    private String filter;

    private Insets padding = Insets.NONE;

    public AgreementListAdapter() { }

    /**
     * Returns the range of visible items.
     * This returns null if there is no linear layout manager or the start/end positions are unknown.
     * @return The visible range.
     */
    public static TextRange getVisibleRange(RecyclerView view) {
        LinearLayoutManager subject = (LinearLayoutManager) Utilities.b(LinearLayoutManager.class, view.getLayoutManager());
        if (subject == null)
            return null;

        int start = subject.findFirstVisibleItemPosition();
        // -1 is RecyclerView.NO_POSITION, reported when nothing is laid out.
        if (start == -1)
            return null;

        int end = subject.findLastVisibleItemPosition();
        if (end == -1)
            return null;

        // The two positions are ordered before the range is built. For first 3 and last 7 this
        // gives TextRange(3, 5), covering positions 3 through 7.
        int realStart = start < end ? start : end;
        int realEnd = start > end ? start : end;
        return new TextRange(realStart, realEnd - realStart + 1);
    }

    /**
     * Returns the recycler view.
     * @return The recycler view.
     */
    public final RecyclerView getRecyclerView() {
        return (RecyclerView) Utilities.p(recyclerRef);
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerRef = new WeakReference<>(recyclerView);
    }

    /**
     * Compared by identity. A different fragment changes every row's checked state, so the whole
     * list is rebound.
     */
    public final void setListener(final AgreementFragment fragment) {
        if (getListener() == fragment)
            return;

        this.listenerRef = Utilities.r(fragment);

        OperationQueue.j().e(new AdapterActionBlock(this, 0));
    }

    /**
     * Called to replace padding.
     */
    public final void updatePadding(final Insets spacing) {
        // Padding is stored first so any holder bound later picks it up; only holders in the
        // visible range are updated here.
        if (!this.padding.equals(spacing)) {
            this.padding = spacing;
            RecyclerView rv = this.getRecyclerView();
            if (rv != null) {
                TextRange range = AgreementListAdapter.getVisibleRange(rv);
                if (range != null) {
                    RecyclerView.ViewHolder vh;
                    int pos, index = range.location;
                    for (int i = 0; i < range.length; ++i) {
                        pos = index + i;
                        // rv.findViewHolderForAdapterPosition(pos) may return null for a position in range; such positions are
                        // skipped.
                        vh = rv.findViewHolderForAdapterPosition(pos);
                        if (vh != null) {
                            AgreementRowViewHolder cast = (AgreementRowViewHolder) Utilities.b(AgreementRowViewHolder.class, vh);
                            if (cast != null) {
                                cast.setPadding(spacing);
                            } else {
                                HeaderViewHolder header = (HeaderViewHolder) Utilities.b(HeaderViewHolder.class, vh);
                                if (header != null) header.applyPadding(spacing);
                            }
                        }
                    }
                }
            }
        }
    }

    public final void setFilter(final String value) {
        if (Objects.equals(this.filter, value))
            return;

        this.filter = value;
        // Kind 1 refreshes only position 0, since the filter text appears only in the header
        // title.
        OperationQueue.j().e(new AdapterActionBlock(this, 1));
    }

    @Override
    public final int getItemCount() {
        // An empty list still reports 1, for the header.
        return this.items.size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        // Layout ids double as view types, and onCreateViewHolder matches on them.
        if (position == 0) {
            return R.layout.agreement_header;
        } else {
            return R.layout.agreement_row;
        }
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            HeaderViewHolder header = (HeaderViewHolder) Utilities.b(HeaderViewHolder.class, holder);
            if (header != null) {
                header.bindIcons();
                header.applyPadding(padding);
                header.bindTitle(this.filter);
            }

        } else {
            AgreementRowViewHolder vh = (AgreementRowViewHolder) Utilities.b(AgreementRowViewHolder.class, holder);
            if (vh != null) {
                vh.bindViews();
                vh.setPadding(padding);

                // Offset by one for the header: position 1 maps to items[0].
                AgreementEntry entry = this.items.get(position - 1);
                vh.setAgreement(entry);

                ListHost host = getListener();
                // Without a live listener the row binds unchecked.
                vh.setChecked(host != null && ((AgreementFragment) host).isSelected(entry));
            }
        }
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == R.layout.agreement_header) {
            TextLabelBindingBase vh = (TextLabelBindingBase) DataBindingUtil.inflate(LayoutInflater.from(
                    parent.getContext()), R.layout.agreement_header, parent, false);

            return new HeaderViewHolder(vh);
        } else {
            CheckboxBindingBase vh = (CheckboxBindingBase) DataBindingUtil.inflate(LayoutInflater.from(
                    parent.getContext()), R.layout.agreement_row, parent, false);

            // Rows get the adapter so their clicks can reach its listener.
            return new AgreementRowViewHolder(this, vh);
        }
    }

    /**
     * Replaces all items in the adapter.
     */
    public static void replaceItems(AgreementListAdapter adapter, List newItems) {
        // A full reload follows because any row, and the count, may differ.
        Utilities.o(adapter.items, newItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the current listener.
     * @return The current list's listener.
     */
    public final ListHost getListener() {
        return (ListHost) Utilities.p(listenerRef);
    }

    /**
     * Returns the (cached) padding value.
     * @return The padding.
     */
    public final Insets getPadding() {
        return this.padding;
    }
}
