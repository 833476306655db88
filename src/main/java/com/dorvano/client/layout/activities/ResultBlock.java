/*
 * Saves a ringing-customer label built by CustomerActivity.formatExpertLabel from the string
 * result and the stored text, but only while the weakly held activity is still alive. caseId only
 * decides whether an empty result is accepted.
 */
package com.dorvano.client.layout.activities;

import android.text.TextUtils;

import com.syvonia.jfkit.data.Blocks;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class ResultBlock implements Blocks.BlockWithObject
{
    public final int caseId;
    public final WeakReference activityRef;
    public final String text;

    public ResultBlock(WeakReference activityRef, String text, int caseId)
    {
        this.caseId = caseId;
        this.activityRef = activityRef;
        this.text = text;
    }

    @Override
    public final void a_4(Object result)
    {
        String text = this.text;
        Reference activityRef = this.activityRef;
        // result must be a String or null, or this cast throws.
        String result2 = (String) result;

        switch (caseId)
        {
            // Case 0 formats the result even when it is null or empty; case 1 and the default skip
            // such a result, so they save a label only for non-empty text.
            case 0:
            {
                int requestCode = CustomerActivity.UNSET_CODE;

                CustomerActivity activity = (CustomerActivity) activityRef.get();

                if (activity != null)
                {
                    activity.saveRingingCustomer(CustomerActivity.formatExpertLabel(result2, text));
                }
                return;
            }

            case 1:
            {
                int requestCode = CustomerActivity.UNSET_CODE;

                // The activity is looked up only after the emptiness check, so an empty result
                // does nothing even while the activity is alive.
                if (!TextUtils.isEmpty(result2))
                {
                    CustomerActivity activity = (CustomerActivity) activityRef.get();

                    if (activity != null)
                    {
                        int code = CustomerActivity.UNSET_CODE;
                        activity.saveRingingCustomer(CustomerActivity.formatExpertLabel(result2, text));
                    }
                }
                return;
            }

            default:
            {
                int requestCode = CustomerActivity.UNSET_CODE;

                if (!TextUtils.isEmpty(result2))
                {
                    CustomerActivity activity = (CustomerActivity) activityRef.get();

                    if (activity != null)
                    {
                        int code = CustomerActivity.UNSET_CODE;
                        activity.saveRingingCustomer(CustomerActivity.formatExpertLabel(result2, text));
                    }
                }
                return;
            }
        }
    }
}
