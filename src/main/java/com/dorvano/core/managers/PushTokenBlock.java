/*
 * Reports the outcome of a push notification token fetch. A failure is logged against the manager
 * as tag and passed unchanged to completion.b. A success is logged without the token value, and
 * the String token goes to completion.c.
 */
package com.dorvano.core.managers;

import app.callbacks.AppLog;
import com.syvonia.jfkit.data.Blocks;

public final class PushTokenBlock implements Blocks.SuccessBlock, Blocks.FailureBlock {

    public final ServerConnectionManager tag;
    public final Blocks.Completion completion;

    public PushTokenBlock(ServerConnectionManager tag, Blocks.Completion completion) {
        this.tag = tag;
        this.completion = completion;
    }

    @Override
    public void i(Throwable e) {
        AppLog.errorTagged(this.tag, "Failed to fetch push notifications token.");
        this.completion.b(e, false);
    }

    @Override
    public void a_4(Object value) {
        String token = (String) value;
        String msg = "Push notifications token fetched.";
        AppLog.infoTagged(this.tag, msg);
        this.completion.c(token);
    }
}
