/*
 * Block whose b() redraws a whole RemovableListAdapter; RowClickListener passes it to
 * CompanyDeepLinkBlock for the admin toggle.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import com.syvonia.jfkit.data.Blocks;

public final class RefreshBlock implements Blocks.Block {
    public final RemovableListAdapter owner;

    public RefreshBlock(RemovableListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void b() {
        owner.notifyDataSetChanged();
    }

}
