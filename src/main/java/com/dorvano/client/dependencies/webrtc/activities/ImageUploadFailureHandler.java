/*
 * Reacts to a failed image upload by logging it. While retryCount is below 3 and the activity is
 * still reachable, it asks that activity to upload the same image again with the count raised by
 * one. Otherwise the failure goes to the completion with the throwable and false. The three
 * branches differ only in which activity class the weak reference is cast to.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.location.Location;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Date;

public final class ImageUploadFailureHandler
        implements Blocks.FailureBlock {
    public final int actionId;
    public final LogTagSupplier logger;
    /**
     * Starting at 0, retries run with counts 1, 2 and 3, and a failure seen with count 3 is final,
     * giving at most four attempts.
     */
    public final int retryCount;
    /**
     * A weak reference does not keep the activity alive while a retry is pending; its object must
     * match the class that actionId selects.
     */
    public final WeakReference activityRef;
    public final Utilities.Getter getter;
    public final Date date;
    public final Location location;
    public final Blocks.Completion completion;

    public ImageUploadFailureHandler(LogTagSupplier logger, int retryCount, WeakReference activityRef, Utilities.Getter getter, Date date, Location location, Blocks.Completion completion, int actionId) {
        this.actionId = actionId;
        this.logger = logger;
        this.retryCount = retryCount;
        this.activityRef = activityRef;
        this.getter = getter;
        this.date = date;
        this.location = location;
        this.completion = completion;
    }

    @Override
    public final void i(Throwable throwable) {
        switch (actionId) {
            case 0: {
                AppLog.errorTagged(logger, "Failed to upload the image.");
                Blocks.Completion completion = this.completion;
                if (retryCount < 3) {
                    CustomerAssistanceActivity activity = (CustomerAssistanceActivity) activityRef.get();
                    // A collected activity skips the retry and falls through to reporting the
                    // failure.
                    if (activity != null) {
                        AppLog.infoTagged(logger, "Retrying to upload the image.");
                        // Getter, date, location and completion are passed along unchanged, with
                        // the raised count.
                        activity.uploadImage(getter, date, location, retryCount + 1, completion);
                        return;
                    }
                }
                completion.b(throwable, false);
                return;
            }
            // Same flow as case 0, for ExpertAsCustomerAssistanceActivity.
            case 1:
            {
                AppLog.errorTagged(logger, "Failed to upload the image.");
                Blocks.Completion completion = this.completion;
                if (retryCount < 3) {
                    ExpertAsCustomerAssistanceActivity activity = (ExpertAsCustomerAssistanceActivity) activityRef.get();
                    if (activity != null) {
                        AppLog.infoTagged(logger, "Retrying to upload the image.");
                        activity.uploadImage(getter, date, location, retryCount + 1, completion);
                        return;
                    }
                }
                completion.b(throwable, false);
                return;
            }
            // Any id other than 0 or 1 casts the reference to ExpertAssistanceActivity.
            default: {
                AppLog.errorTagged(logger, "Failed to upload the image.");
                Blocks.Completion completion = this.completion;
                if (retryCount < 3) {
                    ExpertAssistanceActivity activity = (ExpertAssistanceActivity) activityRef.get();
                    if (activity != null) {
                        AppLog.infoTagged(logger, "Retrying to upload the image.");
                        activity.uploadImage(getter, date, location, retryCount + 1, completion);
                        return;
                    }
                }
                completion.b(throwable, false);
            }
        }
    }
}
