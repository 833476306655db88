/*
 * Runs a sign-in step on an activity held through a weak reference and does nothing once the
 * activity has been collected. Case 0 calls loginWhenReady on an ExpertSignInActivity, and any
 * other caseId calls retryOperatorSignIn on an ExpertActivity, both with the stored Expert.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.data.Expert;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class SignInRunnable2 implements Runnable
{
    public final int caseId;
    public final WeakReference activityRef;
    public final Expert data;

    public SignInRunnable2(WeakReference activityRef, Expert data, int caseId)
    {
        this.caseId = caseId;
        this.activityRef = activityRef;
        this.data = data;
    }

    @Override
    public final void run()
    {
        Expert data = this.data;
        Reference activityRef = this.activityRef;

        switch (caseId)
        {
            case 0:
            {
                String temp = ExpertSignInActivity.PUSH_EXTRA_OPERATOR;

                // The reference must hold the activity type its caseId expects, or this cast
                // throws ClassCastException.
                ExpertSignInActivity activity = (ExpertSignInActivity) activityRef.get();

                if (activity != null)
                {
                    activity.loginWhenReady(data);
                }
                return;
            }

            default:
            {
                int code = ExpertActivity.UNSET_STATE;

                ExpertActivity activity = (ExpertActivity) activityRef.get();

                if (activity != null)
                {
                    activity.retryOperatorSignIn(data);
                }
                return;
            }
        }
    }
}
