/*
 * Defers one of two frame-request calls on an AssistanceActivity and carries the CallbackHandler
 * to pass along. Kind 0 goes to the static beginFrameRequest, and any other kind goes to the
 * instance's requestOneShotFrame.
 */
package com.dorvano.client.dependencies.webrtc.activities;

public final class ActivityCallRunnable implements Runnable {
    public final int kind;
    public final AssistanceActivity owner;
    public final CallbackHandler argument;

    public ActivityCallRunnable(AssistanceActivity owner, CallbackHandler argument, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                AssistanceActivity.beginFrameRequest(this.owner, this.argument);
                break;
            }
            default: {
                this.owner.requestOneShotFrame(this.argument);
            }
        }
    }
}
