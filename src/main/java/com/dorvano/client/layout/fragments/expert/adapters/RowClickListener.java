/*
 * Handles taps on adapter rows, using the action number chosen by the holder that created the
 * listener. Actions 0, 1 and 2 come from RemovableViewHolder's admin, right and delete icons, and
 * any other value comes from a MessageViewHolder's message view. The row actions first check that
 * their handler exists and that the holder still has an adapter position, then read the item at
 * that position. Handlers that need the fragment are cast to FragmentCallbacks to read its
 * reference, and the tap ends quietly if anything it needs is missing.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import androidx.recyclerview.widget.RecyclerView;

import android.content.Context;
import android.view.View;


import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutCallbacks;
import com.dorvano.client.layout.activities.CompanyDeepLinkBlock;
import com.dorvano.client.layout.fragments.customer.FragmentCallbacks;
import com.dorvano.client.layout.fragments.expert.ChannelInfoFragment;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ContactEntry;
import com.dorvano.data.ErrorInfo2;
import com.dorvano.data.UserAccount;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;

import java.lang.ref.Reference;

public final class RowClickListener implements View.OnClickListener {
    public final RecyclerView.ViewHolder holder;
    public final int action;

    /**
     * histories is stored as the action, and it must match the holder type, because each case
     * casts holder without checking.
     */
    public RowClickListener(RecyclerView.ViewHolder holder, int histories) {
        this.action = histories;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        String code;
        switch (this.action) {
            case 0: {
                RemovableViewHolder holder = (RemovableViewHolder)this.holder;
                if (RemovableListAdapter.getOwnerHandler(holder.owner) == null) {
                    return;
                }
                int position = holder.getBindingAdapterPosition();
                // NO_POSITION means the row is no longer bound to an item, so there is nothing to
                // act on.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Object item = holder.owner.items.get(position);
                ItemOwnerHandler handler = RemovableListAdapter.getOwnerHandler(holder.owner);
                RefreshBlock block = new RefreshBlock(holder.owner);
                Reference ref = ((FragmentCallbacks)handler).ref;
                ContactEntry entry = (ContactEntry)item;
                ChannelInfoFragment owner = (ChannelInfoFragment)ref.get();
                if (owner == null) {
                    return;
                }
                ChatChannel channel = owner.getChannelArg();
                if (channel == null) {
                    return;
                }
                Context context = owner.getContext();
                if (context == null) {
                    return;
                }
                // The request carries the opposite of the current flag; for example, an entry with
                // isAdmin true yields an account with admin false.
                boolean admin = !entry.isAdmin();
                UserAccount account = new UserAccount();
                account.setAdmin(admin);
                account.setId(entry.getId());
                LabeledBlock cancel = new LabeledBlock(context.getString(R.string.general_cancel), null);
                // OK runs CompanyDeepLinkBlock with the entry, the new flag and a RefreshBlock for
                // this adapter; Cancel carries no block.
                CompanyDeepLinkBlock block2 = new CompanyDeepLinkBlock(owner, channel, account, entry, admin, block);
                LabeledBlock ok = new LabeledBlock(context.getString(R.string.general_ok), block2);
                String title = context.getString(R.string.channel_toggle_admin_confirmation);
                DialogManager.showDialog(title, null, ok, cancel, null, 0);
                break;
            }
            case 1: {
                RemovableViewHolder holder = (RemovableViewHolder)this.holder;
                if (RemovableListAdapter.getCallback(holder.owner) == null) {
                    return;
                }
                int position = holder.getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Object item = holder.owner.items.get(position);
                Reference ref = ((FragmentCallbacks)RemovableListAdapter.getCallback(holder.owner)).ref;
                ContactEntry entry = (ContactEntry)item;
                ChannelInfoFragment fragment = (ChannelInfoFragment)ref.get();
                if (fragment == null) {
                    return;
                }
                code = entry.getCode();
                // A null code ends the tap here; EditableListAdapter also disables this icon when
                // the code is null or empty.
                if (code == null) {
                    return;
                }
                LayoutCallbacks callbacks = fragment.getCustomerHost();
                if (callbacks == null) {
                    return;
                }
                ErrorInfo2 person = new ErrorInfo2();
                person.setCode(code);
                String displayName = entry.getDisplayName();
                // The display name falls back to the code, so an entry with code "A1" and no
                // display name is passed on as "A1".
                person.setDisplayName(displayName != null ? displayName : code);
                callbacks.onResult(person);
                break;
            }
            case 2: {
                RemovableViewHolder holder = (RemovableViewHolder)this.holder;
                if (RemovableListAdapter.getActionHandler(holder.owner) == null) {
                    return;
                }
                int position = holder.getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Object item = holder.owner.items.get(position);
                ItemActionHandler handler = RemovableListAdapter.getActionHandler(holder.owner);
                // Nothing is removed here; the handler receives a block that, when run, removes
                // the item from the adapter list and refreshes it.
                DeferredActionBlock block = new DeferredActionBlock(holder, 0, item);
                handler.performAction(item, block);
                break;
            }
            default: {
                MessageViewHolder holder = (MessageViewHolder)this.holder;
                // The holder keeps its adapter only weakly, so a collected or never-set owner
                // makes the tap do nothing.
                ChatAdapter owner = holder.getOwner();
                if (owner == null) {
                    return;
                }
                ChatAdapter.onItemClicked(owner, holder);
                break;
            }
        }
    }

}
