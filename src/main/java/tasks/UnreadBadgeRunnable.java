package tasks;

import com.dorvano.client.layout.activities.ExpertActivity;

/**
 * Shows the unread chat count on the expert's operators tab; ExpertActivity posts it to the UI
 * thread (kind 2).
 */
public final class UnreadBadgeRunnable implements Runnable {
    public final ExpertActivity activity;
    public final int count;
    public final int kind;

    public UnreadBadgeRunnable(ExpertActivity activity, int count, int kind) {
        this.activity = activity;
        this.count = count;
        this.kind = kind;
    }

    @Override
    public void run() {
        ExpertActivity.updateOperatorsBadge(activity, count);
    }
}
