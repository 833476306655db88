/*
 * Callbacks that reach their activity only through a WeakReference, so a pending timer, activity
 * result or failure does not keep a finished activity in memory. The timer and failure handlers
 * ignore kind. onActivityResult switches on it: kinds 3 to 5 check for a cleared reference before
 * acting, while kinds 1 and 2 pass the resolved activity, possibly null, to Utilities.i with a
 * ScanResultHandler.
 */
package com.dorvano.client.layout.activities;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import android.os.CountDownTimer;

import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class WeakActivityBlock implements Timers.OnFinishBlock, ActivityResultCallback, Blocks.FailureBlock {

    public final int kind;
    public final WeakReference activityRef;

    public WeakActivityBlock(WeakReference activityRef, int kind) {
        this.kind = kind;
        this.activityRef = activityRef;
    }

    @Override
    public void f(CountDownTimer timer) {
        BarcodeScannerActivity barcodeScannerActivity = (BarcodeScannerActivity) activityRef.get();
        // get() may return null if the scanner is gone; the result and ActivityActionBlock mode 1
        // are handed to Utilities.i as they are.
        Utilities.i(barcodeScannerActivity, new ActivityActionBlock(1), null);
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            case 1: {
                CustomerActivity customerActivity = (CustomerActivity) activityRef.get();
                ActivityResult activityResult = (ActivityResult) result;
                // Kinds 1 and 2 differ only in the ScanResultHandler mode, 0 or 1.
                ScanResultHandler runnable = new ScanResultHandler(activityResult, 0);
                Utilities.i(customerActivity, runnable, null);
                return;
            }
            case 2: {
                CustomerActivity customerActivity = (CustomerActivity) activityRef.get();
                ActivityResult activityResult = (ActivityResult) result;
                ScanResultHandler runnable = new ScanResultHandler(activityResult, 1);
                Utilities.i(customerActivity, runnable, null);
                return;
            }
            case 3: {
                CustomerActivity customerActivity = (CustomerActivity) activityRef.get();
                if (customerActivity != null) {
                    ActivityResult activityResult = (ActivityResult) result;
                    CustomerActivity.handleGoogleSignInResult(activityResult, customerActivity);
                }
                return;
            }
            case 4: {
                CustomerActivity customerActivity = (CustomerActivity) activityRef.get();
                if (customerActivity != null) {
                    ActivityResult activityResult = (ActivityResult) result;
                    CustomerActivity.onActivityResultOk(activityResult, customerActivity);
                }
                return;
            }
            case 5: {
                CustomerActivity customerActivity = (CustomerActivity) activityRef.get();
                if (customerActivity != null) {
                    // Kind 5 acts on the activity alone and never reads the result object.
                    CustomerActivity.onRestartRequested(customerActivity);
                }
                return;
            }
            default: {
                CustomerActivity customerActivity = (CustomerActivity) activityRef.get();
                return;
            }
        }
    }

    @Override
    public void i(Throwable err) {
        // Only an Error whose cause is also an Error reaches the UI, and it is the cause, not the
        // outer error, that ActivityDispatchRunnable mode 0 receives.
        ExpertActivity expertActivity = (ExpertActivity) activityRef.get();
        if (expertActivity != null) {
            Error err2 = (Error) Utilities.b(Error.class, err);
            if (err2 != null) {
                Error err3 = (Error) Utilities.b(Error.class, err2.getCause());
                if (err3 != null) {
                    expertActivity.runOnUiThread(new ActivityDispatchRunnable(err3, 0, expertActivity));
                }
            }
        }
    }
}
