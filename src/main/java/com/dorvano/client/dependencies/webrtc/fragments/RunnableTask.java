package com.dorvano.client.dependencies.webrtc.fragments;

import app.callback2.ChatController;
import dates.FullDateFormatter;
import protocol.ProtocolConstants;
import sessions.ChatSessionManager;
import storage.BatchTask;
import storage.MessageBatch;
import storage.MessageStore;
import com.google.android.material.datepicker.g0_2;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class RunnableTask
    implements Runnable
{

    public final int kind;
    public final Object target;
    /**
     * The meaning of this long depends on kind. It is a delta for kind 0, a time in milliseconds
     * for kind 1, and the current time for the default case.
     */
    public final long protocolVersion;

    public RunnableTask(Object delta, long protocolVersion, int kind) {
        super();
        this.kind = kind;
        this.target = delta;
        this.protocolVersion = protocolVersion;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                final TimestampConsumer timestampConsumer = (TimestampConsumer) target;
                final long delta = protocolVersion;

                AssistanceHudFragment.onTimestamp(timestampConsumer, delta);
                break;
            }
            case 1: {
                final com.google.android.material.datepicker.c0_2 holder =
                        (com.google.android.material.datepicker.c0_2) target;
                final long timeInMillis = protocolVersion;

                final Calendar today = g0_2.d();

                final Calendar targetDate = g0_2.e(null /* timezone */);
                targetDate.setTimeInMillis(timeInMillis);

                final String result;
                // Calendar.get(1) reads Calendar.YEAR. A date in the current year gets the short
                // month-and-day form, and any other date gets the full format.
                if (today.get(1) == targetDate.get(1)) {
                    final Date date = new Date(timeInMillis);
                    result = g0_2.b("MMMd", Locale.getDefault()).format(date);
                }
                else {
                    result = FullDateFormatter.format(timeInMillis);
                }

                holder.a.setError(String.format(holder.e,
                        result.replace(' ', '\u00a0')));
                final com.google.android.material.datepicker.d0 datePicker = holder.k;
                holder.j.getError();
                datePicker.getClass();
                holder.i.a();
                break;
            }
            default: {
                final ChatSessionManager sessionManager = (ChatSessionManager) target;
                final long currentTimeMillis = protocolVersion;

                final ChatController chatController = sessionManager.controller;
                final int mfpVersion = ProtocolConstants.version;

                final MessageStore messageStore = chatController.owner.messageStore;
                // A fresh batch is created and sent together with the time carried by this task.
                final MessageBatch batch = messageStore.createBatch();
                messageStore.send(
                        batch,
                        1010,
                        new BatchTask(batch, currentTimeMillis));
                break;
            }
        }
    }
}
