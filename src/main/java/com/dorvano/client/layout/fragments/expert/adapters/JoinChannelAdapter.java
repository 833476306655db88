/*
 * Lists chat channels by topic and asks the user to confirm before joining a tapped channel. Each
 * bound row gets a JoinChannelClickListener that carries its channel and calls
 * showJoinConfirmation. That method reaches the ChannelJoinFragment through the callbacks'
 * reference. It then shows an OK/Cancel dialog whose OK button runs a ChatBlock for the channel.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import androidx.recyclerview.widget.RecyclerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.customer.FragmentCallbacks;
import com.dorvano.client.layout.fragments.expert.ChannelJoinFragment;
import com.dorvano.client.layout.fragments.expert.ChatBlock;
import com.dorvano.data.ChatChannel;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;

import java.util.List;

public final class JoinChannelAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final List<ChatChannel> channels;
    /**
     * Declared as AdapterCallback but always set from a FragmentCallbacks, which
     * showJoinConfirmation casts back.
     */
    private final AdapterCallback listener;

    public JoinChannelAdapter(Context context, List<ChatChannel> channels, FragmentCallbacks listener) {
        this.context = context;
        this.channels = channels;
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        int layout = R.layout.textview_view_item;
        View view = inflater.inflate(layout, parent,false);
        return new TitleViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TitleViewHolder casted = (TitleViewHolder)holder;
        ChatChannel item = this.channels.get(position);
        TitleViewHolder.getTitle(casted).setText(item.getTopic());
        // A new listener is attached on every bind and replaces the previous one, so a recycled
        // row joins the channel it now shows.
        casted.itemView.setOnClickListener(new JoinChannelClickListener(this, item));
    }

    @Override
    public final int getItemCount() {
        return this.channels.size();
    }

    /**
     * Static so the click listener can call it with the adapter. It shows no dialog when the
     * reference yields no fragment or the fragment has no context.
     */
    public static void showJoinConfirmation(JoinChannelAdapter self, ChatChannel item) {
        FragmentCallbacks listener = (FragmentCallbacks)self.listener;
        ChannelJoinFragment owner = (ChannelJoinFragment)listener.ref.get();
        if (owner == null) {
            return;
        }
        Context context = owner.getContext();
        if (context == null) {
            return;
        }
        ChatBlock block = new ChatBlock(owner, 5, item);
        LabeledBlock labeled = new LabeledBlock(context.getString(R.string.general_ok), block);
        // The Cancel button carries no block.
        LabeledBlock negative = new LabeledBlock(context.getString(R.string.general_cancel), null);
        String title = context.getString(R.string.channel_join_confirmation);
        DialogManager.showDialog(title, null, labeled, negative, null, 0);
    }
}
