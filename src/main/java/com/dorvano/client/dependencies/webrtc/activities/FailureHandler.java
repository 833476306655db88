/*
 * Failure block for sending text, with kind choosing how owner, first and second are read. Kind 0
 * treats them as the expert activity, the text and a uuid, and posts an ActivityTask with the
 * error to that activity's UI thread. Any other kind treats them as the failed chat message, a log
 * tag and a weak activity reference. It logs the failure with the text and, if the activity still
 * exists, posts ActivityTask 6 with the message.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.callbacks.LogTagged;
import com.dorvano.data.ChatRoomMessage;
import com.syvonia.jfkit.data.Blocks;

import java.lang.ref.WeakReference;
import java.util.Locale;

public final class FailureHandler implements Blocks.FailureBlock {

    public final int kind;

    /**
     * Typed as LogTagged, but cast to an activity for kind 0 and to a ChatRoomMessage for every
     * other kind.
     */
    public final LogTagged owner;

    public final Object first;

    public final Object second;

    public FailureHandler(
            final LogTagged owner
            , final Object first
            , final Object second
            , final int kind
    ) {
        this.kind = kind;
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void i(final Throwable error) {
        switch (this.kind) {
            case 0: {
                final ExpertAssistanceActivity activity = (ExpertAssistanceActivity) this.owner;
                final String text = (String) this.first;
                final String uuid = (String) this.second;

                // This branch holds the activity strongly and always posts, while the other branch
                // reaches it through a weak reference and may skip.
                activity.runOnUiThread(new ActivityTask(activity, text, uuid, error));
                break;
            }
            default: {
                final ChatRoomMessage message = (ChatRoomMessage) this.owner;
                final LogTagSupplier logTag = (LogTagSupplier) this.first;
                final WeakReference activityRef = (WeakReference) this.second;
                final String text = message.getText();
                final String format = String.format(Locale.US, "Failed to send message. [text = '%s']", text);
                // The log is written even when the activity is gone, so a lost message still
                // leaves a record with its text.
                AppLog.errorTagged(logTag, format);

                final ExpertAssistanceActivity activity = (ExpertAssistanceActivity) activityRef.get();

                if (activity != null) {
                    activity.runOnUiThread(new ActivityTask(6, message, activity, text));
                }
            }
        }
    }
}
