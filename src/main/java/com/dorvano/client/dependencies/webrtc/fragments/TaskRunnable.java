/*
 * Runnable whose job is picked by mode, with target cast to a different type in each branch. Mode
 * 0 flips the microphone flag of an AssistanceHudFragment's status. Mode 1 hands the object
 * produced by a Hook to AsynchronousBlockOperation.w. Any other mode refreshes a
 * CustomerAssistanceHudFragment, but only while it still has a view.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import com.dorvano.assistance.AssistanceStatus;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Hook;

public final class TaskRunnable implements Runnable {
    public final Object target;
    public final int mode;

    public TaskRunnable(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                AssistanceStatus status = ((AssistanceHudFragment) this.target).assistanceStatus;
                // Each run inverts the current value rather than setting a fixed one, so two runs
                // restore the original state.
                status.setMicrophoneActive(!status.isMicrophoneActive());
                return;
            case 1:
                AsynchronousBlockOperation.w((AsynchronousBlockOperation) ((Hook) this.target).a());
                return;
            default:
                CustomerAssistanceHudFragment customerAssistanceHudFragment = (CustomerAssistanceHudFragment) this.target;
                // Without a view the run does nothing.
                if (customerAssistanceHudFragment.hasView()) {
                    customerAssistanceHudFragment.refreshViews();
                    return;
                }
                return;
        }
    }
}
