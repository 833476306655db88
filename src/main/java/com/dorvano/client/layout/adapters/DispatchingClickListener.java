/*
 * One click listener type serves three row kinds, picking its action by actionType and casting
 * target and payload to what that action expects. Type 0 passes an ErrorInfo2 to the customer host
 * of the history fragment behind an ExpertRowHolder's adapter. Type 1 forwards a thumbnail click
 * to ExpertGalleryAdapter, and any other value opens a chat through UserListAdapter. A mismatched
 * target or payload fails with ClassCastException only when the click happens.
 */
package com.dorvano.client.layout.adapters;

import android.view.View;

import com.dorvano.client.layout.LayoutCallbacks;
import com.dorvano.client.layout.fragments.expert.ExpertHomeHistoryFragment;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ErrorInfo2;

public final class DispatchingClickListener implements View.OnClickListener
{
    public final int   actionType;
    public final Object        target;
    public final Object        payload;

    public DispatchingClickListener (final Object target, final int type, final Object userdata)
    {
        this.actionType = type;
        this.target = target;
        payload = userdata;
    }

    @Override
    public final void onClick (final View button)
    {
        switch (actionType)
        {
            case 0: {
                final ExpertRowHolder holder = (ExpertRowHolder) target;
                final ErrorInfo2 info = (ErrorInfo2) payload;

                // Nothing happens when the adapter has no listener or the fragment returns no
                // host.
                if (ExpertHistoryAdapter.getListener(holder.owner) != null)
                {
                    final LayoutCallbacks callbacks = ((ExpertHomeHistoryFragment) ExpertHistoryAdapter.getListener(holder.owner)).getCustomerHost();

                    if (callbacks != null)
                        callbacks.onResult(info);
                }
            } break;

            case 1: {
                ExpertGalleryAdapter.onThumbnailClicked(
                    (ExpertGalleryAdapter) target,
                    (ThumbnailViewHolder) payload
                );
            } break;

            default: {
                UserListAdapter.openChat((UserListAdapter) target, (ChatMessage2) payload);
            }
        }
    }
}
