/*
 * Success block for a channel action. On b() it posts an ExpertRetryTask to the fragment's UI
 * thread, and that task pops fragments off the given stack controller. Mode 0 also logs that the
 * channel was deleted and gives the task mode 0; any other mode gives it mode 1.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.layout.FragmentStackController;
import com.syvonia.jfkit.data.Blocks;

import app.callbacks.AppLog;

public final class ChannelInfoBlock implements Blocks.Block
{
    public final ChannelInfoFragment host;
    public final FragmentStackController activity;

    public ChannelInfoBlock(ChannelInfoFragment fragment, FragmentStackController activity, int mode)
    {
        this.mode = mode;
        this.host = fragment;
        this.activity = activity;
    }

    @Override
    public final void b()
    {
        switch (mode)
        {
            case 0:
                AppLog.infoTagged(host, "Channel deleted.");
                host.runOnUiThread(new ExpertRetryTask(activity, 0));
                break;
            default:
                host.runOnUiThread(new ExpertRetryTask(activity, 1));
        }
    }

    /**
     * Both task modes pop the same two fragments, so this mode only changes whether the deletion
     * is logged.
     */
    public final int mode;
}
