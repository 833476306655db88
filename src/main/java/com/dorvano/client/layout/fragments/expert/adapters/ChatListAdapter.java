/*
 * CheckBoxListAdapter subclass that adds no behaviour and passes its context and raw list straight
 * to the parent constructor.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import android.content.Context;

import java.util.List;

public final class ChatListAdapter extends CheckBoxListAdapter {

    // MARK: - Constructors

    public ChatListAdapter(final Context context, final List wrappedMessages) {
        // Use the provided parameters
        super(context, wrappedMessages);
    }
}
