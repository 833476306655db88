/*
 * Performs one of two list updates when b() runs: action 0 removes value from a
 * RemovableViewHolder's adapter list and redraws the list, and any other action installs value as
 * a ChatAdapter's message list.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import com.syvonia.jfkit.data.Blocks;

import java.util.ArrayList;

public final class DeferredActionBlock implements Blocks.Block {
    public final Object target;
    public final Object value;
    public final int action;

    public DeferredActionBlock(Object target, int action, Object value) {
        this.action = action;
        this.target = target;
        this.value = value;
    }

    @Override
    public void b() {
        switch (action) {
            case 0: {
                RemovableViewHolder rh = (RemovableViewHolder)target;
                // List.remove(Object) drops only the first equal element; an absent value leaves
                // the list unchanged, but the list is still refreshed.
                rh.owner.items.remove(value);
                rh.owner.notifyDataSetChanged();
                break;
            }
            default: {
                ChatAdapter owner = (ChatAdapter)this.target;
                Object value = this.value;
                ArrayList list = (ArrayList)value;
                owner.setMessageList(list);
                break;
            }
        }
    }

}
