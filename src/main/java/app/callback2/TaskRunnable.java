package app.callback2;

import android.content.Context;
import android.media.metrics.LogSessionId;
import android.media.metrics.MediaMetricsManager;
import android.util.Log;

import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.DispatchBlock;
import com.dorvano.core.deeplinks.OperationRunnable;

import analytics.MessageStore;
import analytics.PlaybackSessionHolder;
import analytics.SessionLock;
import analytics.SessionUtils;

import crashinfo.ErrorInfo;

import crashreports.CrashEvent;

import persistence.NameLengthLimits;

import playersession.SessionIdHolder;

import playerutil.Preconditions;

import reporting.CrashReporter;

/**
 * mode is fixed by the constructor used. 0 sets up a metrics playback session, 1 fetches
 * configuration, and 2 persists a non-fatal crash event.
 */
public final class TaskRunnable implements Runnable {
    public final int mode;

    public final Object target;

    public final boolean flag;

    public final Object data, extra;

    public TaskRunnable(Context c, boolean b, ChatSession d, SessionLock e) {
        this.mode = 0;

        this.target = c;
        this.flag = b;
        this.data = d;
        this.extra = e;
    }

    public TaskRunnable(CustomerActivity c, String d, boolean b, OperationRunnable e) {
        this.mode = 1;

        this.target = c;
        this.data = d;
        this.flag = b;
        this.extra = e;
    }

    public TaskRunnable(CrashReporter c, CrashEvent d, ErrorInfo e, boolean b) {
        this.mode = 2;

        this.target = c;
        this.data = d;
        this.extra = e;
        this.flag = b;
    }

    @Override
    public final void run() {
        PlaybackSessionHolder holder = null;
        switch (this.mode) {
            case 0: {
                final Context context = (Context) this.target;

                final boolean register = this.flag;

                ChatSession session = (ChatSession) this.data;

                final SessionLock lock = (SessionLock) this.extra;

                // The service may be null, in which case only a warning is logged and no session
                // id is assigned.
                MediaMetricsManager service = (MediaMetricsManager) context.getSystemService("media_metrics");

                if (service != null) {
                    holder = new PlaybackSessionHolder(context, service.createPlaybackSession());
                }

                if (holder == null) {
                    Preconditions.warn("ExoPlayerImpl", "MediaMetricsService unavailable.");

                } else {
                    // The holder is registered as a listener before its session id is stored.
                    if (register) {
                        MessageStore store = session.messageStore;
                        store.listeners.add(holder);
                    }

                    LogSessionId id = holder.playbackSession.getSessionId();
                    // The lock guards the id holder. A second run against the same lock fails
                    // checkState because the id is already set.
                    synchronized (lock) {
                        SessionIdHolder idHolder = lock.holder;

                        LogSessionId current = (LogSessionId) idHolder.sessionId;

                        // The session id may only be assigned once
                        Preconditions.checkState(SessionUtils.isUnset(current));
                        idHolder.sessionId = id;
                    }
                }
                return;
            }

            case 1: {
                CustomerActivity c = (CustomerActivity) this.target;

                String d = (String) this.data;
                boolean b = this.flag;
                OperationRunnable e = (OperationRunnable) this.extra;
                c.fetchConfiguration(d, b, new DispatchBlock(2, e));
                return;
            }

            default: {
                CrashReporter reporter = (CrashReporter) this.target;
                CrashEvent event = (CrashEvent) this.data;
                ErrorInfo errorInfo = (ErrorInfo) this.extra;
                boolean b = this.flag;

                // Level 3 is Log.DEBUG, so the debug line appears only when that tag is loggable
                // at debug.
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", "disk worker: log non-fatal event to persistence", (Throwable) null);
                }

                ((NameLengthLimits) reporter.persistence).persist(event, errorInfo.info, b);
                return;
            }
        }
    }
}
