/*
 * A Runnable that updates unread badges on an ExpertActivity from a list of items. Kind 0 passes
 * the list to updateStartTabBadge. Any other kind sums the list's unread counts with
 * ExpertActivity.sumUnreadCounts and shows the total.
 */
package com.dorvano.client.layout.activities;

import java.util.List;

public final class UnreadBadgeTask implements Runnable {
    public final ExpertActivity activity;
    public final List items;
    public final int kind;

    public UnreadBadgeTask(ExpertActivity activity, List items, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ExpertActivity activity = this.activity;
                int i = ExpertActivity.UNSET_STATE;

                // Kind 0 passes the raw list through and leaves counting to the activity.
                activity.updateStartTabBadge(this.items);
                break;
            }

            default:
                // Other kinds reduce the list to a single count before setting the badge.
                int count = ExpertActivity.sumUnreadCounts(this.items);

                this.activity.setUnreadBadge(count);
        }
    }
}
