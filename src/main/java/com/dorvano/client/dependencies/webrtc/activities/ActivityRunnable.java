/*
 * Turns a call action into a Runnable that can be posted and run later, carrying the call's token,
 * request, name, room, signature and flag. The constructor stores every value once in final
 * fields, and run hands them all to one static method chosen by kind. Kind 0 casts the target to
 * AssistanceActivity and calls AssistanceActivity.restartMeeting. Any other kind casts it to
 * ExpertAssistanceActivity and calls ExpertAssistanceActivity.finishCall. The target's class must
 * therefore match the kind, or run throws ClassCastException.
 */
package com.dorvano.client.dependencies.webrtc.activities;

public final class ActivityRunnable implements Runnable {

    /**
     * Selects the branch in run: 0 restarts the meeting, and any other value, such as 1 or -1,
     * finishes an expert call.
     */
    public final int kind;

    public final WebRtcActivity target;

    public final String token;

    public final String request;

    public final String byName;

    public final String room;

    public final String signature;

    public final boolean flag;

    public ActivityRunnable(
            final WebRtcActivity activity
            , final String token
            , final String request
            , final String byName
            , final String room
            , final String signature
            , final boolean flag
            , final int kind) {
        this.kind = kind;
        // The target is held strongly, so a posted but unrun instance keeps the activity reachable
        // until it runs.
        this.target = activity;
        this.token = token;
        this.request = request;
        this.byName = byName;
        this.room = room;
        this.signature = signature;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // Both branches pass the same seven values in the same order; only the cast and the static
        // method differ.
        switch (this.kind) {
            case 0: {
                final AssistanceActivity activity = (AssistanceActivity) this.target;
                final String signature = this.signature;
                final boolean flag = this.flag;

                AssistanceActivity.restartMeeting(
                        activity
                        , this.token
                        , this.request
                        , this.byName
                        , this.room
                        , signature
                        , flag);
                break;
            }
            // Every kind other than 0 lands here, so only this branch needs the target to be an
            // ExpertAssistanceActivity.
            default: {
                final ExpertAssistanceActivity activity = (ExpertAssistanceActivity) this.target;
                final String signature = this.signature;
                final boolean flag = this.flag;

                ExpertAssistanceActivity.finishCall(
                        activity
                        , this.token
                        , this.request
                        , this.byName
                        , this.room
                        , signature
                        , flag);
                break;
            }
        }
    }
}
