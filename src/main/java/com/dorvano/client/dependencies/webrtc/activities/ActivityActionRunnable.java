/*
 * Carries one deferred UI action as an integer id plus an untyped target and payload, and run()
 * dispatches on the id, casting both objects to the types that case expects before calling into an
 * activity, controller or fragment. Instances are posted to a thread by their callers
 * (AssistanceStateCallback, for one, posts id 12 through runOnUiThread). Each caller must pair the
 * id with matching object types, or run() throws ClassCastException. Ids 0 to 2 update translation
 * settings, 3 to 6 forward annotations, shape icons, bitmaps and chat messages, 7, 8 and 11 hand
 * remote ICE candidates to a peer connection, 9 updates connection quality and 10 shows the
 * calibration hint.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.graphics.Bitmap;

import annotations.Annotation;
import app.callbacks.AppLog;
import app.rtc.RtcClient;
import shapes.ShapeIcon;

import com.dorvano.assistance.ConnectionQuality;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.dependencies.webrtc.fragments.ExpertAssistanceHudFragment;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.TranslationSettings;
import com.syvonia.jfkit.data.Image;

import org.webrtc.IceCandidate;

public final class ActivityActionRunnable implements Runnable
{
    /**
     * Selects the branch in run(); every id above 11 falls into the default branch, which expects
     * an ExpertAssistanceActivity and an Image.
     */
    public final int actionId;
    /**
     * Receiver of the action; its expected class depends on actionId, and case 6 never reads it.
     */
    public final Object target;
    /**
     * Argument for the action, cast in run() to the type the chosen case needs; for id 10 it is an
     * activity rather than data.
     */
    public final Object payload;

    public ActivityActionRunnable(Object target, int actionId, Object payload) {
        this.actionId = actionId;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run()
    {
        switch (actionId) {
            // Ids 0, 1 and 2 do the same work on three different activity classes, so the id alone
            // decides which cast is applied to target.
            case 0: {
                CustomerAssistanceActivity activity = (CustomerAssistanceActivity)target;
                TranslationSettings settings = (TranslationSettings)payload;
                activity.translationManager.setTranslationSettings(settings);
                break;
            }
            case 1: {
                ExpertAsCustomerAssistanceActivity activity = (ExpertAsCustomerAssistanceActivity)target;
                TranslationSettings settings = (TranslationSettings)payload;
                activity.translationManager.setTranslationSettings(settings);
                break;
            }
            case 2: {
                ExpertAssistanceActivity activity = (ExpertAssistanceActivity)target;
                TranslationSettings settings = (TranslationSettings)payload;
                activity.translationManager.setTranslationSettings(settings);
                break;
            }
            case 3: {
                WebRtcActivity activity = (WebRtcActivity) target;
                Annotation annotation = (Annotation) payload;
                WebRtcActivity.onAnnotationReceived(activity, annotation);
                break;
            }
            case 4: {
                WebRtcActivity activity = (WebRtcActivity) target;
                ShapeIcon icon = (ShapeIcon) payload;
                activity.showShapeIcon(icon);
                break;
            }
            case 5: {
                WebRtcActivity activity = (WebRtcActivity) target;
                Bitmap bitmap = (Bitmap) payload;
                activity.displayBitmap(bitmap);
                break;
            }
            case 6: {
                ChatRoomMessage message = (ChatRoomMessage) payload;
                // The message goes to a static handler, so for this id target may be any object,
                // including null.
                WebRtcActivity.onChatRoomMessage(message);
                break;
            }
            case 7: {
                WebRtcActivity activity = (WebRtcActivity) target;
                IceCandidate candidate = (IceCandidate) payload;
                // With no peer connection client the candidate is dropped without logging. Cases 8 and 11 log
                // an error instead.
                PeerConnectionClient client = activity.getPeerConnectionClient();
                if (client != null) {
                    client.addRemoteIceCandidate(candidate);
                }
                break;
            }
            case 8: {
                AssistanceActivity activity = (AssistanceActivity) target;
                IceCandidate candidate = (IceCandidate) payload;
                if (activity.getPeerConnection() == null) {
                    AppLog.errorTagged(activity, "Received ICE candidate for non-initialized peer connection.");
                } else {
                    activity.getPeerConnection().addIceCandidate(candidate);
                }
                break;
            }
            case 9: {
                AssistanceActivity activity = (AssistanceActivity) target;
                ConnectionQuality quality = (ConnectionQuality) payload;
                AssistanceActivity.updateConnectionThreshold(activity, quality);
                break;
            }
            case 10: {
                // Here the roles swap: target holds the calibration controller and payload the
                // AssistanceActivity whose status text gets the countdown.
                ArCalibrationController controller = (ArCalibrationController) target;
                AssistanceActivity activity = (AssistanceActivity) payload;
                ArCalibrationController.showCalibrationHint(controller, activity);
                break;
            }
            case 11: {
                // Same flow as case 8, but the target is cast to ExpertAssistanceActivity instead.
                ExpertAssistanceActivity activity = (ExpertAssistanceActivity) target;
                IceCandidate candidate = (IceCandidate) payload;
                if (activity.getPeerConnection() == null) {
                    AppLog.errorTagged(activity, "Received ICE candidate for non-initialized peer connection.");
                } else {
                    activity.getPeerConnection().addIceCandidate(candidate);
                }
                break;
            }
            // Reached by id 12 from AssistanceStateCallback; if the HUD fragment is not attached,
            // the image is dropped without an error.
            default: {
                ExpertAssistanceActivity activity = (ExpertAssistanceActivity) target;
                Image image = (Image) payload;
                ExpertAssistanceHudFragment fragment = activity.getHudFragment();
                if (fragment != null) {
                    fragment.setPreviewBitmap(image.c());
                }
            }
        }
    }
}
