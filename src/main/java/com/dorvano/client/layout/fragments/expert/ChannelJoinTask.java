/*
 * UI-thread runnable for ChannelJoinFragment. Type 0 pops the top fragment off the host
 * ExpertActivity's back stack, and any other type shows a short snackbar reporting a failed
 * channel join.
 */
package com.dorvano.client.layout.fragments.expert;

import android.view.View;

import com.dorvano.client.layout.activities.ExpertActivity;
import com.syvonia.jfkit.utilities.Utilities;
import com.google.android.material.snackbar.Snackbar;

public final class ChannelJoinTask implements Runnable
{
    public final int type;
    public final ChannelJoinFragment owner;

    public ChannelJoinTask(ChannelJoinFragment owner, int type)
    {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        switch (type)
        {
            case 0:
            {
                // Nothing is popped when Utilities.b gives null for the fragment's activity.
                Object activity = Utilities.b(ExpertActivity.class, owner.getActivity());
                if (activity != null)
                {
                    ((ExpertActivity) activity).backStack.popTop();
                }
                break;
            }
            default:
            {
                View view = owner.getView();
                if (view != null)
                {
                    // Duration -1 is Snackbar.LENGTH_SHORT. Nothing is shown when the fragment has
                    // no view.
                    Snackbar.make(view, "Failed to join chat channel.", -1).show();
                }
                break;
            }
        }
    }
}
