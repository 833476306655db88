/*
 * Passes the outcome of a meeting start request to a MeetingHandler before finishing the given
 * completion. On success, a_4 takes the body as the session name, which must be a String, and
 * calls onStarted and then completion.b(false). On failure, i calls onError and then completion.d
 * with the same error.
 */
package com.dorvano.assistance;

import com.syvonia.jfkit.data.Blocks;

public final class MeetingStartCallback implements Blocks.SuccessBlock, Blocks.FailureBlock {
    public final MeetingHandler meetingHandler;
    public final Blocks.SimpleCompletion completion;

    public MeetingStartCallback(MeetingHandler meetingHandler, Blocks.SimpleCompletion completion) {
        this.meetingHandler = meetingHandler;
        this.completion = completion;
    }

    @Override
    public void a_4(Object body) {
        String sessionName = (String) body;
        this.meetingHandler.onStarted(sessionName);
        this.completion.b(false);
    }

    @Override
    public void i(Throwable error) {
        this.meetingHandler.onError(error);
        this.completion.d(error, false);
    }
}
