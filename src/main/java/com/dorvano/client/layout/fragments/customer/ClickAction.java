package com.dorvano.client.layout.fragments.customer;

import android.view.View;

import com.dorvano.client.layout.LayoutCallbacks;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.data.FeedbackType;
import com.dorvano.network.socket.FeedbackRequest;

import app.auth.CustomerNetworkManager;

import java.lang.ref.WeakReference;

/**
 * A single click listener whose behaviour is picked by kind. Target and extra are cast to match
 * the kind, so a mismatched pair throws ClassCastException on click.
 */
public final class ClickAction implements View.OnClickListener
{
    public final int kind;
    public final Object target;
    public final Object extra;
    
    public ClickAction(final Object target, final int kind, final Object extra)
    {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }
    
    @Override
    public final void onClick(final View view)
    {
        switch (this.kind)
        {
            // Target is a weak reference to the feedback fragment and extra a FeedbackType or
            // null. If the fragment is gone, the click does nothing.
            case 0:
            {
                final WeakReference<?> reference = (WeakReference<?>) this.target;
                final FeedbackType type = (FeedbackType) this.extra;
                final AssistanceFeedbackFragment fragment = (AssistanceFeedbackFragment) reference.get();
                if (fragment != null)
                {
                    // A null type means the feedback was skipped: nothing is sent.
                    if (type != null)
                    {
                        ((CustomerNetworkManager) CustomerCoreManager.getInstance().getClient()).getExecutor()
                            .b(new FeedbackRequest(type), null);
                    }
                    // Runs after the message is sent, and also on a skip, so skipping still
                    // finishes the feedback flow: the host leaves the feedback screen (its back).
                    final LayoutCallbacks callbacks = fragment.getCustomerHost();
                    if (callbacks != null)
                    {
                        callbacks.onDismiss();
                    }
                }
                break;
            }
        }
    }
}
