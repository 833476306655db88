/*
 * Closes an assistance activity once its session ends: kind 0 for AssistanceActivity, any other
 * kind for ExpertAssistanceActivity. Both paths unregister and stop the RtcClient when there is
 * one. They then clear it on the activity and set result -1 (RESULT_OK) with the given intent.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.content.Intent;

import com.dorvano.core.managers.ExpertCoreManager;
import com.syvonia.jfkit.data.Blocks;

import app.rtc.RtcClient;

public final class FinishBlock implements Blocks.Block {
    public final WebRtcActivity activity;
    /**
     * The RTC client to tear down. When it is null, only the activity side is cleared.
     */
    public final RtcClient dialog;
    public final Intent intent;
    public final int kind;

    public FinishBlock(final WebRtcActivity activity, final RtcClient dialog, final Intent intent, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
        this.intent = intent;
    }

    @Override
    public final void b() {
        final int kind = this.kind;
        final Intent intent = this.intent;
        final RtcClient dialog = this.dialog;
        final WebRtcActivity activity = this.activity;
        switch (kind) {
            default: {
                final ExpertAssistanceActivity expertAssistanceActivity = (ExpertAssistanceActivity)activity;
                final int defaultFlag = ExpertAssistanceActivity.DEFAULT_FLAG;
                if (dialog != null) {
                    ExpertCoreManager.getInstance().removeDelegate(dialog);
                    dialog.stopExecutor();
                }
                expertAssistanceActivity.setRtcClient(null);
                expertAssistanceActivity.setResult(-1, intent);
                expertAssistanceActivity.finish();
                // After finishing, the expert path broadcasts the finish_image_gallery_activity
                // and finish_image_full_gallery_activity actions, each limited by setPackage to
                // this app's package.
                final String packageName = expertAssistanceActivity.getPackageName();
                final Intent intent2 = new Intent("finish_image_gallery_activity");
                intent2.setPackage(packageName);
                expertAssistanceActivity.sendBroadcast(intent2);
                final Intent intent3 = new Intent("finish_image_full_gallery_activity");
                intent3.setPackage(packageName);
                expertAssistanceActivity.sendBroadcast(intent3);
                return;
            }
            case 0: {
                final AssistanceActivity assistanceActivity = (AssistanceActivity)activity;
                if (dialog != null) {
                    assistanceActivity.getAuthManager().removeDelegate(dialog);
                    dialog.stopExecutor();
                }
                assistanceActivity.setRtcClient(null);
                assistanceActivity.setResult(-1, intent);
                // The result is set before this check. Kind 0 skips finish only when the activity
                // is already finishing.
                if (assistanceActivity.isFinishing()) {
                    return;
                }
                assistanceActivity.finish();
            }
        }
    }
}
