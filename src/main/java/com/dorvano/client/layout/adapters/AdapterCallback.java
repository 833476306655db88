/*
 * Dispatches one of three actions on a target object, chosen by the integer kind fixed at
 * construction. Kind 0 treats the target as a RecyclerView and hands the Insets payload to each
 * chat row in the range its LinearLayoutManager reports as visible. Kind 1 passes an assistance
 * queue group to a CustomerQueueSelectionFragment, and any other kind passes an assistance queue
 * expert to that fragment. Each branch casts the payload and the target without checking, so the
 * object types must match the kind.
 */
package com.dorvano.client.layout.adapters;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.layout.adapters.viewholders.chat.room.ChatViewHolder;
import com.dorvano.client.layout.fragments.customer.CustomerQueueSelectionFragment;
import com.dorvano.data.AssistanceQueueExpertData;
import com.dorvano.data.AssistanceQueueGroupData;
import com.dorvano.data.TextRange;
import com.syvonia.jfkit.utilities.Utilities;

import androidx.core.graphics.Insets;

public final class AdapterCallback implements Utilities.IfLetBlock {

    public final RecyclerView.Adapter adapter;

    public final Object payload;

    /**
     * 0 selects the insets branch, 1 the queue-group branch, and every other value the
     * queue-expert branch.
     */
    public final int kind;

    public AdapterCallback(RecyclerView.Adapter adapter, Object payload, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.payload = payload;
    }

    @Override
    public final void a_4(Object target) {
        switch (kind) {
            case 0: {
                Insets insets = (Insets) payload;
                RecyclerView recyclerView = (RecyclerView) target;
                LinearLayoutManager manager = (LinearLayoutManager) Utilities.b(LinearLayoutManager.class,
                        recyclerView.getLayoutManager());
                TextRange visibleRange = null;
                if (manager != null) {
                    int first = manager.findFirstVisibleItemPosition();
                    // RecyclerView reports -1 (NO_POSITION) when it has no visible item, and then
                    // visibleRange stays null and no row is touched.
                    if (first != -1) {
                        int last = manager.findLastVisibleItemPosition();
                        if (last != -1) {
                            // Putting the two ends in ascending order keeps the computed length
                            // positive.
                            if (first > last) {
                                int swap = first;
                                first = last;
                                last = swap;
                            }
                            // For example, first 3 and last 7 give location 3 and length 5, which
                            // covers positions 3 to 7 inclusive.
                            visibleRange = new TextRange(first, last - first + 1);
                        }
                    }
                }
                // Hand the insets to every visible chat row.
                if (visibleRange != null) {
                    int start = visibleRange.location;
                    for (int i = 0; i < visibleRange.length; i++) {
                        // Positions for which this lookup yields null are skipped by the check
                        // below.
                        Object holder = Utilities.b(ChatViewHolder.class, recyclerView.findViewHolderForAdapterPosition(start + i));
                        if (holder != null) {
                            ((ChatViewHolder) holder).setState(insets);
                        }
                    }
                }
                break;
            }
            case 1: {
                AssistanceQueueGroupData group = (AssistanceQueueGroupData) payload;
                ((CustomerQueueSelectionFragment) target).selectQueueGroup(group);
                break;
            }
            // Any kind other than 0 or 1 lands here, so an unexpected kind is handled as an expert
            // selection.
            default: {
                AssistanceQueueExpertData expert = (AssistanceQueueExpertData) payload;
                ((CustomerQueueSelectionFragment) target).selectQueueExpert(expert);
                break;
            }
        }
    }
}
