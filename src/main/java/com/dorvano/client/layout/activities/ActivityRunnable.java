package com.dorvano.client.layout.activities;

import consumers.ActivityConsumer;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * The consumer runs only if the activity is still alive. Case 0 expects a CustomerActivity and
 * every other case an ExpertActivity, and a wrong type throws ClassCastException.
 */
public final class ActivityRunnable implements Runnable
{
    public final int caseId;
    public final WeakReference activityRef;
    public final ActivityConsumer consumer;

    public ActivityRunnable(WeakReference activityRef, ActivityConsumer consumer, int caseId)
    {
        this.caseId = caseId;
        this.activityRef = activityRef;
        this.consumer = consumer;
    }

    @Override
    public final void run()
    {
        ActivityConsumer consumer = this.consumer;
        Reference activityRef = this.activityRef;

        switch (caseId)
        {
            case 0:
            {
                int waitTime = CustomerActivity.UNSET_CODE;

                CustomerActivity activity = (CustomerActivity) activityRef.get();

                if (activity != null)
                {
                    consumer.accept(activity);
                }
                return;
            }
            default:
            {
                int waitTime = ExpertActivity.UNSET_STATE;

                ExpertActivity activity = (ExpertActivity) activityRef.get();

                if (activity != null)
                {
                    consumer.accept(activity);
                }
                return;
            }
        }
    }
}
