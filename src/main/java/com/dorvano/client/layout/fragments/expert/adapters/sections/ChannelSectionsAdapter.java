/*
 * Row positions are not stored: getItemViewType and onBindViewHolder walk the sections in order,
 * summing getTotalCount until the position falls inside one, so each lookup costs one pass over
 * the sections. Each section's getTotalCount must equal its header row, its body and its footer
 * row as kindOf counts them, or rows get the wrong kind. Because the view type carries the section
 * index, RecyclerView never reuses a holder of one section for another.
 */
package com.dorvano.client.layout.fragments.expert.adapters.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list made of sections, one after another. Each section shows an optional header row, then its
 * item rows (or one row for its loading, failed or empty state), then an optional footer row. The
 * view type encodes the section index and the row kind.
 */
public final class ChannelSectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER = 0;
    private static final int ITEM = 1;
    private static final int STATE = 2;
    private static final int FOOTER = 3;
    /**
     * View types are index * KINDS + kind, so KINDS must stay larger than every kind constant.
     */
    private static final int KINDS = 4;

    private final List<SectionModel> sections = new ArrayList<>();

    public final void addSection(@NonNull SectionModel section) {
        sections.add(section);
    }

    public final void clearSections() {
        sections.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (SectionModel section : sections) {
            count += section.getTotalCount();
        }
        return count;
    }

    /**
     * The section index times KINDS plus the row kind.
     */
    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (int index = 0; index < sections.size(); index++) {
            final SectionModel section = sections.get(index);
            final int total = section.getTotalCount();
            if (position < start + total) {
                return index * KINDS + kindOf(section, position - start);
            }
            start += total;
        }
        // Positions beyond the summed counts are rejected here, while onBindViewHolder silently
        // ignores them.
        throw new IndexOutOfBoundsException("No row at position " + position);
    }

    private static int kindOf(SectionModel section, int offset) {
        if (section.isShowHeader()) {
            if (offset == 0) {
                return HEADER;
            }
            offset--;
        }
        // With a header and 3 loaded items, offsets 0, 1 to 3 and 4 give HEADER, ITEM and FOOTER.
        // In any other state the body is one STATE row, so offset 1 gives STATE and offset 2 gives
        // FOOTER.
        final int body = section.getState() == SectionState.LOADED ? section.getItemCount() : 1;
        if (offset < body) {
            return section.getState() == SectionState.LOADED ? ITEM : STATE;
        }
        // Every offset past the body counts as the footer, so only getTotalCount decides whether a
        // footer exists.
        return FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 10 decodes to section 10 / 4 = 2 and kind 10 % 4 = 2, which is a STATE row.
        final SectionModel section = sections.get(viewType / KINDS);
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType % KINDS) {
            case HEADER:
                return section.createHeaderViewHolder(inflate(inflater, parent, section.getHeaderLayoutId()));
            case ITEM:
                return section.createItemViewHolder(inflate(inflater, parent, section.getItemLayoutId()));
            case STATE: {
                final SectionState state = section.getState();
                // Any state other than LOADING or FAILED, LOADED included, uses the empty layout.
                final Integer layoutId = state == SectionState.LOADING ? section.getLoadingLayoutId()
                        : state == SectionState.FAILED ? section.getFailedLayoutId() : section.getEmptyLayoutId();
                return new PlaceholderHolder(inflate(inflater, parent, layoutId));
            }
            default:
                // The footer row is inflated from the content layout.
                return new PlaceholderHolder(inflate(inflater, parent, section.getContentLayoutId()));
        }
    }

    /**
     * A row without a layout is an empty view.
     */
    private static View inflate(LayoutInflater inflater, ViewGroup parent, Integer layoutId) {
        return layoutId == null ? new View(parent.getContext()) : inflater.inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (SectionModel section : sections) {
            final int total = section.getTotalCount();
            if (position < start + total) {
                int offset = position - start;
                if (section.isShowHeader()) {
                    if (offset == 0) {
                        section.bindHeaderViewHolder(holder);
                        return;
                    }
                    offset--;
                }
                // State and footer rows are not bound and show their layout as inflated.
                if (section.getState() == SectionState.LOADED && offset < section.getItemCount()) {
                    // offset here already excludes the header, so it is the item index within the
                    // section.
                    section.bindViewHolder(holder, offset);
                }
                return;
            }
            start += total;
        }
    }
}
