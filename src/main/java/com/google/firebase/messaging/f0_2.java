/*
 * Binder that accepts requests only from this app's own UID. It runs the request's intent through
 * the g_2 handler held as the callback's target, on that handler's executor, and attaches a
 * listener to the resulting task.
 */
package com.google.firebase.messaging;

import app.dispatch.DispatchTask2;
import app.dispatch.MultiCallback;
import tasks.TaskSource;

import android.content.Intent;
import android.os.Binder;
import android.os.Process;
import android.util.Log;

import com.dorvano.core.notifications.NotificationDispatcher;

public final class f0_2 extends Binder {
    public final MultiCallback a;

    public f0_2(MultiCallback service) {
        this.a = service;
    }

    public final void a(h0_2 request) {
        if (Binder.getCallingUid() != Process.myUid()) {
            throw new SecurityException("Binding only allowed within app");
        } else {
            // Level 3 is Log.DEBUG, so this line is logged only when debug logging is enabled for
            // the tag.
            if (Log.isLoggable("FirebaseMessaging", 3)) {
                Log.d("FirebaseMessaging", "service received new intent via bind strategy");
            }

            Intent intent = request.a;
            g_2 handler = (g_2)this.a.target;
            // The task source is passed to the dispatch task. The listener, created with the
            // original request, is attached to that source's task and runs through the executor
            // created below.
            TaskSource taskSource = new TaskSource();
            handler.a.execute(new DispatchTask2(19, handler, intent, taskSource));
            com.facebook.react.bridge.DirectExecutor executor = new com.facebook.react.bridge.DirectExecutor(1);
            NotificationDispatcher listener = new NotificationDispatcher(13, request);
            taskSource.task.addListener(executor, listener);
        }
    }
}
