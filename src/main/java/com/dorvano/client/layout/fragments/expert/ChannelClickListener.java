/*
 * Click listener that forwards a tap to ExpertSelectionFragment.inviteOperators, passing along the
 * owning fragment and the boolean captured at construction.
 */
package com.dorvano.client.layout.fragments.expert;

import android.view.View;

public final class ChannelClickListener implements View.OnClickListener
{
    public final ExpertSelectionFragment owner;
    public final boolean flag;

    public ChannelClickListener(ExpertSelectionFragment owner, boolean flag)
    {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public final void onClick(View view)
    {
        ExpertSelectionFragment.inviteOperators(owner, flag);
    }
}
