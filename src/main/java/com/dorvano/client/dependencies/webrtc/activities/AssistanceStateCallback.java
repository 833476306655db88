/*
 * Serves as both an if-let block and a success block for an ExpertAssistanceActivity. a_4 uses
 * actionId to decide what the source object is: the HUD fragment to configure or refresh, or an
 * Image to show as a preview.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.assistance.Capabilities;
import com.dorvano.client.dependencies.webrtc.fragments.ExpertAssistanceHudFragment;
import com.dorvano.data.ErrorInfo;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Image;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.Objects;

public final class AssistanceStateCallback
    implements Utilities.IfLetBlock, Blocks.SuccessBlock
{
    public final int actionId;
    public final ExpertAssistanceActivity activity;

    public AssistanceStateCallback(ExpertAssistanceActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void a_4(Object source) {
        switch (actionId) {
            case 0: {
                ExpertAssistanceHudFragment fragment = (ExpertAssistanceHudFragment) source;
                Capabilities capabilities = activity.getCapabilities();
                // Each capability flag is inverted, so an unsupported feature becomes a disabled
                // or hidden control on the fragment.
                fragment.setArUnavailable(!capabilities.getArSupported());
                fragment.setPauseUnavailable(!capabilities.getPauseSupported());
                fragment.setHideAuxButton(!capabilities.getCameraSwitch());
                fragment.setHideTorchButton(!capabilities.getLed());
                break;
            }
            case 1: {
                Image image = (Image) source;
                // Id 12 lands in the default branch of ActivityActionRunnable, which sets the
                // image on the HUD fragment on the UI thread.
                activity.runOnUiThread(new ActivityActionRunnable(activity, 12, image));
                break;
            }
            default: {
                ExpertAssistanceHudFragment fragment = (ExpertAssistanceHudFragment) source;
                // Wall-clock milliseconds since the call started, e.g. 61000 minus 1000 gives
                // 60000.
                long elapsed = System.currentTimeMillis() - activity.getCallStartTime();
                fragment.setElapsedMillis(elapsed);
            }
        }
    }
}
