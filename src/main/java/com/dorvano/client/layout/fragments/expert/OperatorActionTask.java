/*
 * UI-thread runnable for ExpertSelectionFragment outcomes. Kind 0 reports a failed save, kind 1
 * pops two fragments off the navigator after success, and any other kind logs and reports a failed
 * operator search.
 */
package com.dorvano.client.layout.fragments.expert;

import android.view.View;

import app.callbacks.AppLog;
import com.dorvano.client.layout.FragmentStackController;
import com.google.android.material.snackbar.Snackbar;

public final class OperatorActionTask implements Runnable
{
    public final int type;
    public final ExpertSelectionFragment owner;

    /**
     * This constructor always makes a kind 2 task. The Throwable itself is not kept.
     */
    public OperatorActionTask(ExpertSelectionFragment owner, Throwable error)
    {
        this.type = 2;
        this.owner = owner;
    }

    public OperatorActionTask(ExpertSelectionFragment owner, int type)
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
                View view = owner.getView();
                if (view != null)
                {
                    // Snackbars are skipped when the fragment has no view, for example after its
                    // view was destroyed.
                    Snackbar.make(view, "Failed to save.", -1).show();
                }
                break;
            }
            case 1:
            {
                FragmentStackController navigator = owner.getNavigator();
                if (navigator != null)
                {
                    // Pops two fragments in one call, not just the top one. Nothing happens when
                    // there is no ExpertActivity back stack.
                    navigator.popFragments(2);
                }
                break;
            }
            default:
            {
                AppLog.errorTagged(owner, "Failed to search chat channel operators.");
                View view = owner.getView();
                if (view != null)
                {
                    Snackbar.make(view, "Failed to search operators.", -1).show();
                }
                break;
            }
        }
    }
}
