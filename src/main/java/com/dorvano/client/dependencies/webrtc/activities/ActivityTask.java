/*
 * Packs up to three loosely typed payload objects and a kind into a Runnable, so activity
 * callbacks can hand work to the UI or main thread. Each constructor fixes the kind and decides
 * which argument lands in first, second or third. run then casts those fields back according to
 * the kind, so a payload in the wrong slot fails with a ClassCastException when the task runs.
 * Kinds 0 and 4 and the default case can only be created through the general constructor. Kind 0
 * is posted by CallbackHandler kind 9 after a source-message broadcast.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatRoomMessage;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.callbacks.AppLog;
import app.dialogs.LabeledBlock;
import app.dialogs.DialogManager;
import app.dispatch.HashUtils;

public final class ActivityTask implements Runnable {
    public final Object second;
    public final Object first;
    /**
     * The slots are reused per kind. For kind 2, first is the activity, second the permission
     * result map and third the permission list.
     */
    public final Object third;
    public final int kind;

    public ActivityTask(final List<String> list, final Map<String, Boolean> map, final WebRtcActivity webRtcActivity) {
        this.kind = 2;
        this.third = list;
        this.second = map;
        this.first = webRtcActivity;
    }

    /**
     * The Cloneable argument goes into third. It therefore carries a ChatRoomMessage for kind 0, a
     * float[] matrix for kind 4 (arrays are Cloneable) and an AgreementData for the default case,
     * as run expects.
     */
    public ActivityTask(final int kind, final Cloneable cloneable, final Object first, final Object second) {
        this.kind = kind;
        this.first = first;
        this.third = cloneable;
        this.second = second;
    }

    public ActivityTask(final WebRtcActivity webRtcActivity, final String s, final ActivityIndicatorView activityIndicatorView) {
        this.kind = 1;
        this.first = webRtcActivity;
        this.second = s;
        this.third = activityIndicatorView;
    }

    /**
     * The strings are stored crosswise (s in second, s2 in first). run reads them back the same
     * way for kind 3, so logNotificationReceived still receives s, then s2, then the URI text.
     */
    public ActivityTask(final String s, final String s2, final Uri uri) {
        this.kind = 3;
        this.second = s;
        this.first = s2;
        this.third = uri;
    }

    /**
     * The error argument is not stored, so kind 5 reports only the two ids and a fixed message.
     */
    public ActivityTask(final ExpertAssistanceActivity expertAssistanceActivity, final String assistanceId, final String attachmentId, final Throwable error) {
        this.kind = 5;
        this.first = expertAssistanceActivity;
        this.second = assistanceId;
        this.third = attachmentId;
    }

    @Override
    public final void run() {
        final int kind = this.kind;
        String uriString = null;
        final Object second = this.second;
        final Object third = this.third;
        final Object first = this.first;
        switch (kind) {
            // Used for any kind other than 0 to 5. It shows an alert with the chat-message failure
            // text formatted with the string in second. The alert offers Retry, which wraps the
            // AgreementData in a DispatchBlock2 of kind 5, and Cancel, which has no action.
            default: {
                final ExpertAssistanceActivity expertAssistanceActivity = (ExpertAssistanceActivity)first;
                final AgreementData agreementData = (AgreementData)third;
                final Object[] formatArgs = { (String)second };
                final int defaultFlag = ExpertAssistanceActivity.DEFAULT_FLAG;
                final LabeledBlock labeledBlock = new LabeledBlock(expertAssistanceActivity.getString(R.string.general_cancel), null);
                final LabeledBlock labeledBlock2 = new LabeledBlock(((WebRtcActivity)expertAssistanceActivity).getString(R.string.general_retry), new DispatchBlock2((Context)expertAssistanceActivity, 5, agreementData));
                DialogManager.showAlert(((WebRtcActivity)expertAssistanceActivity).getString(R.string.general_error), String.format(Locale.getDefault(), ((WebRtcActivity)expertAssistanceActivity).getString(R.string.operator_assistance_send_chat_message_failure), formatArgs), labeledBlock2, labeledBlock, null, 0);
                return;
            }
            case 5: {
                final ExpertAssistanceActivity expertAssistanceActivity2 = (ExpertAssistanceActivity)first;
                final String s = (String)second;
                final String s2 = (String)third;
                final int defaultFlag2 = ExpertAssistanceActivity.DEFAULT_FLAG;
                final int none = AppLog.NONE;
                final Locale locale = Locale.US;
                AppLog.errorTagged(expertAssistanceActivity2, HashUtils.concat("Failed to download assistance picture. [assistanceID = '", s, "'; attachmentID = '", s2, "']"));
                // The duration argument 1 is Toast.LENGTH_LONG.
                Toast.makeText(expertAssistanceActivity2, R.string.assistance_image_download_failed, 1).show();
                return;
            }
            case 4: {
                final ArCalibrationController arCalibrationController = (ArCalibrationController)first;
                final float[] array = (float[])third;
                ArCalibrationController.applyMatrix(arCalibrationController, array, (AssistanceActivity)second);
                return;
            }
            case 3: {
                final String s3 = (String)second;
                final String s4 = (String)first;
                final Uri uri = (Uri)third;
                // A missing URI is passed on as a null string.
                if (uri != null) {
                    uriString = uri.toString();
                }
                AppDelegate.getInstance().logNotificationReceived(s3, s4, uriString);
                return;
            }
            case 2: {
                final List<String> list = (List<String>)third;
                final Map<String, Boolean> map = (Map<String, Boolean>)second;
                final WebRtcActivity webRtcActivity = (WebRtcActivity)first;
                // Cancels the activity as soon as one required permission is missing.
                for (final String s5 : list) {
                    // A permission missing from the result map counts as denied. For example, with
                    // list [CAMERA, RECORD_AUDIO] and map {CAMERA=true}, RECORD_AUDIO maps to
                    // null. The activity then logs it, sets result 0 (RESULT_CANCELED) and
                    // finishes.
                    final Boolean b = map.get(s5);
                    boolean booleanValue = false;
                    if (b == null) {
                        booleanValue = false;
                    }
                    else {
                        booleanValue = b;
                    }
                    if (booleanValue) {
                        continue;
                    }
                    AppLog.warnFormatted(webRtcActivity, "%s: permission not granted.", new Object[]{s5});
                    AppLog.warnTagged(webRtcActivity, "Cancelling the activity.");
                    webRtcActivity.setResult(0);
                    webRtcActivity.finish();
                    return;
                }
                // Reached only when every listed permission maps to true, which includes an empty
                // list.
                webRtcActivity.onPermissionsGranted();
                return;
            }
            case 1: {
                WebRtcActivity.showIndicatorMessage((WebRtcActivity)first, (String)second, (ActivityIndicatorView)third);
                return;
            }
            case 0: {
                final WebRtcActivity webRtcActivity2 = (WebRtcActivity)first;
                WebRtcActivity.showSourceMessage(webRtcActivity2, (ChatRoomMessage)third, (String)second);
                webRtcActivity2.setLoading(false);
            }
        }
    }
}
