/*
 * Runnable that pops two fragments off the given stack controller when it runs; ChannelInfoBlock
 * posts it on the UI thread with mode 0 or 1.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.layout.FragmentStackController;

public final class ExpertRetryTask implements Runnable
{
    public final int mode;
    public final FragmentStackController activity;

    public ExpertRetryTask(FragmentStackController activity, int position)
    {
        this.mode=position;
        this.activity=activity;
    }

    @Override
    public final void run()
    {
        // Both modes pop two fragments off the stack.
        switch (mode)
        {
            case 0:activity.popFragments(2);
                break;
            default:activity.popFragments(2);
        }

    }
}
