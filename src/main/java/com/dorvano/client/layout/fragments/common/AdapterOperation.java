package com.dorvano.client.layout.fragments.common;

import com.syvonia.jfkit.data.Blocks;

import java.util.List;

/**
 * Hands a new item list to the agreement list adapter when the main queue runs it. Kind 2 is the
 * only kind AgreementFragment queues: it replaces the adapter's items.
 */
public final class AdapterOperation implements Blocks.Block {
    public final AgreementListAdapter adapter;
    public final int kind;
    public final List items;

    public AdapterOperation(final AgreementListAdapter adapter, final int kind, final List items) {
        this.adapter = adapter;
        this.kind = kind;
        this.items = items;
    }

    @Override
    public final void b() {
        AgreementListAdapter.replaceItems(adapter, items);
    }
}
