/*
 * Reports the outcome of the chat-room download from ChatRoomsFragment on the UI thread. The
 * constructor used sets kind: the one taking a Throwable builds the failure case, kind 0, which
 * logs and may toast. The other builds kind 1, which calls clearWhiteScreenDelayed on the
 * activity.
 */
package com.dorvano.client.layout.fragments.expert;

import android.widget.Toast;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.ExpertActivity;

import app.callbacks.AppLog;

public final class ChatMessagesRunnable implements Runnable {

    public final int kind;
    public final ChatRoomsFragment fragment;
    public final ExpertActivity activity;

    /**
     * The error is accepted but not stored; run logs a fixed message instead.
     */
    public ChatMessagesRunnable(final ChatRoomsFragment fragment, final Throwable error, final ExpertActivity activity) {
        this.kind = 0;
        this.fragment = fragment;
        this.activity = activity;
    }

    public ChatMessagesRunnable(final ChatRoomsFragment fragment, final ExpertActivity activity) {
        this.kind = 1;
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Always logged; the toast below appears only when isResumed() holds.
                AppLog.errorTagged(this.fragment, "Failed to download chat messages.");

                if (this.fragment.isResumed()) {
                    final String text = this.fragment.getString(R.string.operator_user_chat_summary_download_failed);
                    Toast.makeText(this.activity, text, Toast.LENGTH_LONG).show();
                }
            }
            break;

            default: {
                // Like the toast, the white-screen clear happens only while the fragment is
                // resumed.
                if (this.fragment.isResumed()) {
                    this.activity.clearWhiteScreenDelayed();
                }
            }
            break;
        }
    }
}
