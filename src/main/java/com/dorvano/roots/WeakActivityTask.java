/*
 * Runs a task on the UI thread of an activity or a fragment that is held only through a weak
 * reference, so the pending task does not keep that screen alive. The mode decides which type the
 * referent is cast to.
 */
package com.dorvano.roots;

import java.lang.ref.WeakReference;

public final class WeakActivityTask implements Runnable
{
    public final int mode;
    public final WeakReference<?> activityRef;
    public final Runnable task;

    public WeakActivityTask(WeakReference<?> activityRef, Runnable runnable, int mode)
    {
        this.mode = mode;
        this.activityRef = activityRef;
        this.task = runnable;
    }

    // Mode 0 holds an activity, any other mode a fragment; the task is skipped once the referent is gone.
    @Override
    public final void run()
    {
        switch(mode)
        {
            case 0:
            {
                // The referent must match the mode or the cast throws ClassCastException. A
                // cleared reference returns null, and the task is then dropped silently.
                final BaseActivity baseActivity = (BaseActivity) this.activityRef.get();
                if(baseActivity != null)
                {
                    baseActivity.runOnUiThread(this.task);
                }
                break;
            }
            default:
            {
                final BaseFragment2 baseFragment2 = (BaseFragment2) this.activityRef.get();
                if(baseFragment2 != null)
                {
                    baseFragment2.runOnUiThread(this.task);
                }
                break;
            }
        }
    }
}
