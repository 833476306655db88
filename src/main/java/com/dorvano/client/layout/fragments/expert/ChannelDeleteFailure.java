/*
 * Handles a failed channel deletion for a channel info fragment, with the mode fixed at
 * construction choosing the branch in i(). Mode 0 logs an error tagged with the fragment. Every
 * mode then posts a general-error toast through the fragment's runOnUiThread, so the toast is
 * shown on the UI thread whichever thread reports the failure.
 */
package com.dorvano.client.layout.fragments.expert;

import android.content.Context;
import android.widget.Toast;

import com.dorvano.client.glasses.R;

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
        // Mode 0 logs the failure first. Both modes show an error toast on the UI thread.
        switch (mode)
        {
            case 0:
                AppLog.errorTagged(host, "Failed to delete channel.");
                Runnable task = () -> Toast.makeText(context, R.string.general_error, Toast.LENGTH_SHORT).show();
                host.runOnUiThread(task);
                break;
            default:
                Runnable runnable = () -> Toast.makeText(context, R.string.general_error, Toast.LENGTH_SHORT).show();
                host.runOnUiThread(runnable);
        }
    }

    /**
     * Any value other than 0 only shows the toast, without logging; the throwable is never logged.
     */
    public final int mode;
    public final ChannelInfoFragment host;
    public final Context context;
}
