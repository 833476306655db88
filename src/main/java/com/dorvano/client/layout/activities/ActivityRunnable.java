package com.dorvano.client.layout.activities;

import android.net.Uri;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.glasses.R;
import com.dorvano.roots.BaseApplication;

import app.consumers.ActivityConsumer;

import models.QueueItem;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Built with an activity reference and a consumer, the consumer runs only if the activity is still
 * alive: case 0 expects a CustomerActivity and every other case an ExpertActivity, and a wrong type
 * throws ClassCastException.
 * <p>
 * Built with a kind and a target, it runs one of several actions on target. The kind fixes what
 * type target must be, so any other pairing fails the cast with ClassCastException.
 */
public final class ActivityRunnable implements Runnable
{
    public final int caseId;
    public final WeakReference activityRef;
    public final ActivityConsumer consumer;
    public final Object target;
    public final int kind;

    public ActivityRunnable(WeakReference activityRef, ActivityConsumer consumer, int caseId)
    {
        this.caseId = caseId;
        this.activityRef = activityRef;
        this.consumer = consumer;
        this.target = null;
        this.kind = caseId;
    }

    public ActivityRunnable(int kind, Object object) {
        this.kind = kind;
        this.target = object;
        this.caseId = kind;
        this.activityRef = null;
        this.consumer = null;
    }

    @Override
    public final void run()
    {
        if (this.activityRef == null) {
            runOnTarget();
            return;
        }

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

    private void runOnTarget() {
        switch (this.kind) {
            case 0: {
                QueueItem queueItem = (QueueItem) this.target;
                int i = CustomerActivity.UNSET_CODE;
                // The shared application instance must be an AppDelegate for case 0 to work.
                BaseApplication core = BaseApplication.getInstance();
                Uri uri = queueItem.getUri();
                ((AppDelegate) core).openPushUrl(uri.toString());
                break;
            }

            case 1:
                ((CountDownTimer) this.target).cancel();
                break;

            case 2:
                ((ActivityObserver2) this.target).v(new ActivityActionBlock(14), null);
                break;

            case 3: {
                ExpertFullScreenImageGalleryActivity fullScreenImageActivity = (ExpertFullScreenImageGalleryActivity) this.target;
                String action = ExpertFullScreenImageGalleryActivity.ACTION_FINISH;

                // A duration of 1 is Toast.LENGTH_LONG. Cases 3 and the default show the same
                // message but need different activity types.
                Toast.makeText(fullScreenImageActivity, R.string.assistance_image_download_failed,
                        1).show();
                break;
            }

            default:
                ExpertImageGalleryActivity imageActivity = (ExpertImageGalleryActivity) this.target;
                String extra = ExpertImageGalleryActivity.EXTRA_IMAGES;

                Toast.makeText(imageActivity, R.string.assistance_image_download_failed,
                        1).show();
        }
    }
}
