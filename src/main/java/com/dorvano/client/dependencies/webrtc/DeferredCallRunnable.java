/*
 * Defers one of four static timer calls on AssistanceProtocolHandler until run executes, passing
 * the stored target and arg. method picks the call: 0 cancels the command timer, 1 schedules the
 * expiry timer, 2 cancels the expiry timer, and any other value schedules the command timer.
 */
package com.dorvano.client.dependencies.webrtc;

public final class DeferredCallRunnable implements Runnable {

    public final int method;
    public final AssistanceProtocolHandler target;
    public final String arg;

    public DeferredCallRunnable(AssistanceProtocolHandler target, String arg, int method) {
        this.method = method;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (this.method) {
            case 0:
                AssistanceProtocolHandler.cancelCommandTimer(this.target, this.arg);
                return;
            case 1:
                AssistanceProtocolHandler.scheduleExpiryTimer(this.target, this.arg);
                return;
            case 2:
                AssistanceProtocolHandler.cancelExpiryTimer(this.target, this.arg);
                return;
            default:
                AssistanceProtocolHandler.scheduleCommandTimer(this.target, this.arg);
                return;
        }
    }
}
