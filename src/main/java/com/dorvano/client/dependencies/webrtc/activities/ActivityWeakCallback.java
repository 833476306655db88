/*
 * Serves as one callback object for several kinds of asynchronous result, with kind choosing what
 * each interface method does. c handles string results and a gallery thumbnail, a_4 handles
 * downloaded images, outgoing messages and locations, onResult handles confirmations, and f
 * handles a timer's finish. The activity is held only through a weak reference, so a pending
 * callback does not by itself keep it alive. Most branches look it up with get and drop the result
 * when it is gone. The same kind must be used with the interface the object was registered
 * through, because each method gives the numbers its own meaning.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.CountDownTimer;

import app.callbacks.AppLog;
import com.dorvano.client.application.UiActionDispatcher;
import com.dorvano.data.AssistanceOutgoingMessage;
import com.dorvano.persistence.ImageThumbnail;
import com.dorvano.video.ConfigListener;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Image;
import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;
import app.rtc.BlockCallback;

import java.lang.ref.WeakReference;
import java.util.Date;

public final class ActivityWeakCallback implements ConfigListener, Blocks.CompletionBlock, Blocks.SuccessBlock, Timers.OnFinishBlock, Blocks.BlockWithObject, BlockCallback {

    /**
     * Read by c, a_4 and onResult, each of which maps it on its own: for example kind 4 only means
     * something to c, and kind 11 only to a_4. f ignores it.
     */
    public final int kind;

    /**
     * Raw type; each branch casts what get returns to the activity subclass its kind expects.
     */
    public final WeakReference activityRef;

    public ActivityWeakCallback(final WeakReference activityRef, final int kind) {
        this.kind = kind;
        this.activityRef = activityRef;
    }

    /**
     * Kinds 1 and 3 pass the value as a String to two static handlers together with the weak
     * reference, and ignore success. Kind 4 imports a gallery thumbnail. Every other kind goes to
     * handleStringCompletion, which also receives the success flag.
     */
    @Override
    public void c(boolean success, Object value, Throwable error) {
        switch (this.kind) {
            case 1:
                WebRtcActivity.handleStringResult(this.activityRef, (String) value);
                return;
            case 3:
                WebRtcActivity.handleStringValue(this.activityRef, (String) value);
                return;
            case 4: {
                final ImageThumbnail thumbnail = (ImageThumbnail) value;

                // If the activity has already been collected, the thumbnail is dropped with no log
                // and no callback.
                final WebRtcActivity activity = (WebRtcActivity) this.activityRef.get();
                if (activity != null) {
                    // Both a success flag and a non-null thumbnail are required. A failed call or
                    // a null value posts UI action 12 and logs the import failure.
                    if (success && thumbnail != null) {
                        final Bitmap bitmap = thumbnail.getBitmap();

                        // A fresh weak reference is made so the completion, a CallbackHandler of
                        // kind 6 that also keeps the bitmap, does not hold the activity strongly
                        // while the upload runs.
                        final WeakReference reference = new WeakReference<>(activity);
                        final Blocks.Completion completion = new Blocks.Completion((Blocks.CompletionBlock) (new CallbackHandler(reference, 6, bitmap)));
                        // The bytes come lazily from DispatchBlock kind 1, as JPEG at quality 85.
                        // Shared as a taken picture is: uploaded now, first attempt, with no location.
                        activity.uploadImage(
                                new DispatchBlock(1, bitmap)
                                , new Date(), null, 1, completion);
                    } else {
                        activity.runOnUiThread(new ActivityActionTask(activity, 12));
                        AppLog.errorTagged(activity, "Failed to import photo from gallery for photo sharing.");
                    }
                }

                return;
            }
            default:
                WebRtcActivity.handleStringCompletion(this.activityRef, success, (String) value);
        }
    }

    /**
     * Kind 2 passes an Image to handleDownloadedImage. Kinds 7 and 9 send an outgoing message to
     * an AssistanceActivity. Kind 12 and all unlisted kinds send it to an
     * ExpertAssistanceActivity. Kind 11 shares a location. Messages are dropped when the activity
     * is gone.
     */
    @Override
    public void a_4(Object value) {
        switch (this.kind) {
            case 2: {
                final WeakReference activityRef = this.activityRef;

                final Image image = (Image) value;

                WebRtcActivity.handleDownloadedImage(activityRef, image);
                break;
            }
            case 7: {
                final WeakReference activityRef = this.activityRef;

                final AssistanceOutgoingMessage message = (AssistanceOutgoingMessage) value;

                final AssistanceActivity activity = (AssistanceActivity) activityRef.get();

                if (activity != null) {
                    activity.handleOutgoingMessage(message);
                }
                break;
            }
            case 9: {
                final WeakReference activityRef = this.activityRef;

                final AssistanceOutgoingMessage message = (AssistanceOutgoingMessage) value;

                final AssistanceActivity activity = (AssistanceActivity) activityRef.get();

                if (activity != null) {
                    activity.handleOutgoingMessage(message);
                }
                break;
            }
            case 11: {
                final WeakReference activityRef = this.activityRef;

                final Location location = (Location) value;

                // DispatchBlock kind 4 casts the value it is given to AssistanceActivity and sends
                // a "position" command with this location's latitude and longitude. The reference
                // therefore has to point at an AssistanceActivity.
                final DispatchBlock block = new DispatchBlock(
                        4
                        , location
                );

                Utilities.q(
                        activityRef
                        , block
                );
                break;
            }
            case 12: {
                final WeakReference activityRef = this.activityRef;
                final AssistanceOutgoingMessage message = (AssistanceOutgoingMessage) value;

                final ExpertAssistanceActivity activity = (ExpertAssistanceActivity) activityRef.get();

                if (activity != null) {
                    activity.handleOutgoingMessage(message);
                }
                break;
            }
            default: {
                final WeakReference activityRef = this.activityRef;
                final AssistanceOutgoingMessage message = (AssistanceOutgoingMessage) value;

                final ExpertAssistanceActivity activity = (ExpertAssistanceActivity) activityRef.get();

                if (activity != null) {
                    activity.handleOutgoingMessage(message);
                }
            }
        }
    }

    /**
     * Kinds 8 and 10 ask an AssistanceActivity to handle the confirmation; kind 13 and all other
     * kinds ask an ExpertAssistanceActivity.
     */
    @Override
    public void onResult(final boolean present, Blocks.Block block) {
        switch (this.kind) {
            case 8: {
                final WeakReference activityRef = this.activityRef;

                final AssistanceActivity activity = (AssistanceActivity) activityRef.get();
                if (activity != null) {
                    activity.handleConfirmation(present, block);
                } else {
                    // With no activity left to decide, the block is invoked directly, so whatever
                    // waits on it still runs; present is not consulted in that case.
                    block.b();
                }

                break;
            }
            case 10: {
                final WeakReference activityRef = this.activityRef;

                final AssistanceActivity activity = (AssistanceActivity) activityRef.get();
                if (activity != null) {
                    activity.handleConfirmation(present, block);
                } else {
                    block.b();
                }

                break;
            }
            case 13: {
                final WeakReference activityRef = this.activityRef;

                final ExpertAssistanceActivity activity
                        = (ExpertAssistanceActivity) activityRef.get();
                if (activity != null) {
                    activity.handleConfirmation(present, block);
                } else {
                    block.b();
                }

                break;
            }
            default: {
                final WeakReference activityRef = this.activityRef;

                final ExpertAssistanceActivity activity = (ExpertAssistanceActivity) activityRef.get();
                if (activity != null) {
                    activity.handleConfirmation(present, block);
                } else {
                    block.b();
                }

                break;
            }
        }
    }

    /**
     * Ignores both kind and the timer. get may return null here, and that null is passed on to
     * Utilities.i together with UI action 4.
     */
    @Override
    public void f(final CountDownTimer timer) {
        Utilities.i((WebRtcActivity) this.activityRef.get(), new UiActionDispatcher(4), null);
    }
}
