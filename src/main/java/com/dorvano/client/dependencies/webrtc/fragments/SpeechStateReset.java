/*
 * Runnable that sets an AssistanceStatus back to READY. Action 0 does not change the state itself
 * but posts a new instance with action 1 to the main thread, so the reset can be requested from
 * any thread. Any other action resets the state directly on the calling thread.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import com.dorvano.assistance.AssistanceStatus;
import com.dorvano.assistance.speech.SpeechState;

import app.device.MainThreadHandlers;

public final class SpeechStateReset implements Runnable {
    public final AssistanceStatus controller;
    public final int action;

    public SpeechStateReset(AssistanceStatus controller, int action) {
        this.action = action;
        this.controller = controller;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                MainThreadHandlers.runOnMainThread(new SpeechStateReset(controller, 1));
                break;
            default:
                controller.setRecordingStatus(SpeechState.READY);
                break;
        }
    }
}
