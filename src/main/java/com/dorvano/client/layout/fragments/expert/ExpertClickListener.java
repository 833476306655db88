/*
 * Routes a view click to one action on its owner. Mode 0 creates a channel on the create fragment.
 * Modes 1 and 12 go back through the activity's back-press dispatcher. Modes 2 and 3 call the
 * add-channel and create-channel handlers of the two section adapters. The owner must have the
 * type its mode expects, or the cast throws, and any other mode ignores the click.
 */
package com.dorvano.client.layout.fragments.expert;

import android.view.View;

import androidx.fragment.app.Fragment;

// The mode selects which click action runs on the owner.
public final class ExpertClickListener implements View.OnClickListener
{
    public final int mode;
    public final Object owner;

    public ExpertClickListener(int mode, Object fragment)
    {
        this.mode = mode;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        switch (mode)
        {
            case 0:
                ExpertChatChannelCreateFragment.createChannel((ExpertChatChannelCreateFragment) owner);
                break;
            // requireActivity throws IllegalStateException when the fragment is no longer attached
            // to an activity.
            case 1:
            case 12:
                // Closes the picture screen like the back key.
                ((Fragment) owner).requireActivity().getOnBackPressedDispatcher().onBackPressed();
                break;
            case 2:
                com.dorvano.client.layout.fragments.expert.adapters.sections.ChannelSectionAdapter.onAddChannelClicked(
                        (com.dorvano.client.layout.fragments.expert.adapters.sections.ChannelSectionAdapter) owner);
                break;
            case 3:
                com.dorvano.client.layout.fragments.expert.adapters.sections.PublicChannelSectionAdapter.onCreateChannelClicked(
                        (com.dorvano.client.layout.fragments.expert.adapters.sections.PublicChannelSectionAdapter) owner);
                break;
        }
    }
}
