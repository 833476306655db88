/*
 * A Blocks.Block whose b() performs one of six actions, casting its target and argument according
 * to kind. Kinds 0 to 4 cover sending a JSON message over the current RTC client, logging that
 * assistance stopped before running a completion, and handing a completion either a string or a
 * new Error. They also cover requesting fine location from the user and posting a one-shot frame
 * request. Any other kind forwards an AgreementData to an ExpertAssistanceActivity. Each kind must
 * be paired with the matching target and argument types, or the casts throw ClassCastException.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import app.device.MainThreadHandlers;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.rtc.RtcClient;

import com.dorvano.core.utilities.PermissionsHelper;
import com.dorvano.data.AgreementData;
import com.dorvano.data.AssistanceOutgoingMessage;
import com.syvonia.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class DispatchBlock2 implements Blocks.Block {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchBlock2(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void b() {
        switch (this.kind) {
            case 0: {
                WebRtcActivity activity = (WebRtcActivity)this.target;
                JSONObject object = (JSONObject)this.argument;
                RtcClient rtcClient = activity.getRtcClient();
                // Without an RTC client there is no client id to address the message with, so the
                // JSON object is dropped.
                if (rtcClient != null) {
                    activity.sendMessage(new AssistanceOutgoingMessage(rtcClient.getClientId(), object));
                    break;
                }
                break;
            }
            case 1: {
                LogTagSupplier logger = (LogTagSupplier)this.target;
                Blocks.Block completion = (Blocks.Block)this.argument;
                AppLog.infoTagged(logger, "Assistance stopped.");
                completion.b();
                break;
            }
            case 2: {
                // Only index 0 of the array is read. A null there sends the completion an Error
                // with code -1 in WebRtcActivity's error domain instead of a string.
                String[] result = (String[])this.target;
                Blocks.Completion completion = (Blocks.Completion)this.argument;
                if (result[0] != null) {
                    completion.c(result[0]);
                    break;
                }
                completion.b(new com.syvonia.jfkit.data.Error(-1, WebRtcActivity.ERROR_DOMAIN, null, null), false);
                break;
            }
            case 3: {
                // Serves as the Agree action of the position dialog in CallActionRunnable kind 11.
                // The permission request carries a CallbackHandler holding the deny block, and a
                // collected activity makes this a no-op.
                WeakReference reference = (WeakReference)this.target;
                WeakActivityBlock block = (WeakActivityBlock)this.argument;
                AssistanceActivity activity = (AssistanceActivity)reference.get();
                if (activity != null) {
                    PermissionsHelper.requestPermission(activity, "android.permission.ACCESS_FINE_LOCATION", new CallbackHandler(activity, 0, block));
                    break;
                }
                break;
            }
            case 4: {
                // Posts ActivityCallRunnable kind 1, which calls requestOneShotFrame with this
                // callback, instead of calling it directly here. A collected activity skips the
                // post.
                WeakReference reference = (WeakReference)this.target;
                CallbackHandler callback = (CallbackHandler)this.argument;
                AssistanceActivity activity = (AssistanceActivity)reference.get();
                if (activity != null) {
                    MainThreadHandlers.post(new ActivityCallRunnable(activity, callback, 1));
                    break;
                }
                break;
            }
            default: {
                ExpertAssistanceActivity activity = (ExpertAssistanceActivity)this.target;
                AgreementData agreement = (AgreementData)this.argument;
                int requestCode = ExpertAssistanceActivity.requestCode;
                activity.handleAgreement(agreement);
            }
        }
    }
}
