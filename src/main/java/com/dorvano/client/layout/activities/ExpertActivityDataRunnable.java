/*
 * Starts assistance on an ExpertActivity with the stored ErrorInfo; both branches do the same
 * thing, so type changes nothing.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.data.ErrorInfo;

public final class ExpertActivityDataRunnable implements Runnable
{
    public final ErrorInfo data;
    public final ExpertActivity activity;
    public final int type;


    /**
     * The data is passed straight through to startAssistance; no null check is made here.
     */
    public ExpertActivityDataRunnable(ExpertActivity activity, ErrorInfo data, int type)
    {
        this.type = type;
        this.activity = activity;
        this.data = data;
    }


    @Override
    public void run()
    {
        ErrorInfo data = this.data;
        ExpertActivity activity = this.activity;
        switch (type) {
            case 0: {
                final int UNSET_STATE = ExpertActivity.UNSET_STATE;

                // start assistance.
                activity.startAssistance(data);
            } break;

            default: {
                final int UNSET_STATE = ExpertActivity.UNSET_STATE;

                // start assistance.
                activity.startAssistance(data);
            } break;
        }
    }
}
