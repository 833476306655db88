package com.dorvano.client.layout.fragments.expert;

import android.content.Context;

import com.syvonia.jfkit.data.Blocks;

import app.callbacks.AppLog;

public final class ChannelDeleteFailure implements Blocks.FailureBlock
{
    public ChannelDeleteFailure(ChannelInfoFragment fragment, Context context, int position)
    {
        mode = position;
        this.host = fragment;
        this.context = context;
    }

    @Override
    public final void i(Throwable e)
    {
        // Mode 0 logs the failure first. Both modes post a q_2 on the UI thread, with argument 2
        // for mode 0 and 1 for any other mode.
        switch (mode)
        {
            case 0:
                AppLog.errorTagged(host, "Failed to delete channel.");
                Runnable task = new androidx.appcompat.app.q_2(context, 2);
                host.runOnUiThread(task);
                break;
            default:
                Runnable runnable = new androidx.appcompat.app.q_2(context, 1);
                host.runOnUiThread(runnable);
        }
    }

    public final int mode;
    public final ChannelInfoFragment host;
    public final Context context;
}
