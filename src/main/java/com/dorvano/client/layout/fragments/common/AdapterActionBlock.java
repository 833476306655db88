/*
 * Deferred refresh posted by AgreementListAdapter: kind 0 rebinds every row, and any other kind
 * refreshes only position 0, which is the header.
 */
package com.dorvano.client.layout.fragments.common;

import com.syvonia.jfkit.data.Blocks;

public final class AdapterActionBlock implements Blocks.Block {

    public final AgreementListAdapter owner;
    public final int kind;

    public AdapterActionBlock(final AgreementListAdapter self, int value) {
        owner = self;
        kind = value;
    }

    @Override
    public final void b() {
        switch (kind) {
            case 0:
                // reload all rows
                owner.notifyDataSetChanged();
                break;
            default:
                owner.notifyItemChanged(0);
                break;
        }
    }
}
