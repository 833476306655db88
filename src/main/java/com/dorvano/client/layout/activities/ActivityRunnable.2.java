package com.dorvano.client.layout.activities;

import android.net.Uri;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.glasses.R;
import com.dorvano.roots.AppRoots;

import queue.QueueItem;

/**
 * Runs one of several actions on target. The kind fixes what type target must be, so any other
 * pairing fails the cast with ClassCastException.
 */
public final class ActivityRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public ActivityRunnable(int kind, Object object) {
        this.kind = kind;
        this.target = object;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                QueueItem queueItem = (QueueItem) this.target;
                int i = CustomerActivity.UNSET_CODE;
                // The shared AppRoots instance must be an AppDelegate for case 0 to work.
                AppRoots core = AppRoots.getInstance();
                Uri uri = queueItem.getUri();
                ((AppDelegate) core).openPushUrl(uri.toString());
                break;
            }

            case 1:
                ((CountDownTimer) this.target).cancel();
                break;

            case 2:
                ((ActivityObserver3) this.target).v(new ActivityActionBlock(14), null);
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
