/*
 * Appends a timestamped message to the session log on a disk worker. A type-0 instance only
 * reposts a copy of itself with type 1 to the diskWrite executor. That copy writes the message to
 * the current recorder unless the session is crashing.
 */
package app.tasks;

import app.logs.Recorder;

public final class SessionRunnable implements java.lang.Runnable {

    // 0 hands the write to the disk worker, any other value performs it.
    public final int type;
    public final app.tasks.ClientContext client;
    public final long timestamp;
    public final java.lang.String message;

    public SessionRunnable(app.tasks.ClientContext client, long timestamp, java.lang.String message, int type) {
        this.type = type;
        this.client = client;
        this.timestamp = timestamp;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                app.tasks.ClientContext context = this.client;
                context.workers.diskWrite.submit(new app.tasks.SessionRunnable(context, this.timestamp, this.message, 1));
                return;
            default:
                app.tasks.BaseLocationComponent wrapper = this.client.controller;
                app.tasks.SessionState sessionState = wrapper.sessionState;
                // Writes when there is no session state or its crashing flag is false. While a
                // crash is being handled, the message is dropped.
                if (!((sessionState == null || !sessionState.crashing.get()) ? false : true)) {
                    ((Recorder) wrapper.logStore.current).write(this.timestamp, this.message);
                    return;
                }
                return;
        }
    }
}
