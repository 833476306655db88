/*
 * Wraps a single call as a Runnable so it can be posted and run later. Kinds 0 to 3 call an
 * ArCalibrationController, and any other kind calls an AssistanceHudFragment.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.client.dependencies.webrtc.fragments.AssistanceHudFragment;

public final class ViewDispatchTask implements Runnable {
    /**
     * Typed as Object and cast in run. It must be an ArCalibrationController for kinds 0 to 3 and
     * an AssistanceHudFragment otherwise, or run throws a ClassCastException.
     */
    public final Object target;
    public final int kind;

    public ViewDispatchTask(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ArCalibrationController.checkTimeout((ArCalibrationController)this.target);
                return;
            }
            case 1: {
                ((ArCalibrationController)this.target).stopCalibration();
                return;
            }
            case 2: {
                ArCalibrationController.startCalibration((ArCalibrationController)this.target);
                return;
            }
            case 3: {
                ArCalibrationController.retryIfReady((ArCalibrationController)this.target);
                return;
            }
            default: {
                ((AssistanceHudFragment)this.target).refreshViews();
            }
        }
    }
}
