/*
 * Handles the two outcomes of a queue-join request for a CustomerActivity that is held only
 * weakly. On success it shows an ErrorDialogTask of kind 5 on the UI thread. On failure it hands
 * the reference, the owner and the error to CustomerActivity.handleQueueJoinFailure.
 */
package com.dorvano.client.layout.activities;

import android.app.Activity;

import com.syvonia.jfkit.data.Blocks;

import java.lang.ref.WeakReference;


public final class QueueJoinCallback implements Blocks.SuccessBlock, Blocks.FailureBlock {
    /**
     * A weak reference, so a pending request does not keep a finished activity alive. Either
     * callback may find it empty.
     */
    public final WeakReference activityRef;
    public final QueueOwner owner;

    public QueueJoinCallback(WeakReference activityRef, QueueOwner owner) {
        this.activityRef = activityRef;
        this.owner = owner;
    }

    @Override
    public void a_4(Object obj) {
        Object result = obj;
        int token = CustomerActivity.UNSET_CODE;
        Activity activity = (CustomerActivity) this.activityRef.get();
        // If the activity has been collected, the result is dropped and no dialog is shown.
        if (activity != null) {
            activity.runOnUiThread(
                    new ErrorDialogTask(
                            5,
                            activity,
                            this.owner,
                            result));
        }
    }

    @Override
    public void i(Throwable error) {
        // The failure path passes the raw reference on, so the null check is left to
        // handleQueueJoinFailure.
        CustomerActivity.handleQueueJoinFailure(this.activityRef, this.owner, error);
    }
}
