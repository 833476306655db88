/*
 * Runs one of two ExpertActivity actions as a Blocks.Block. Kind 0 sets result -1
 * (Activity.RESULT_OK) and finishes the activity. Any other kind sets the unread badge to the sum
 * of unread counts across all channels held by ExpertCoreManager.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.core.managers.ExpertCoreManager;
import com.syvonia.jfkit.data.Blocks;

public final class ExpertActivityClickTask implements Blocks.Block {
    public final int kind;
    public final ExpertActivity activity;
    @Override public final void b() {
        switch (kind) {
            case 0:
                {
                    ExpertActivity activity = this.activity;
                    int i2 = ExpertActivity.UNSET_STATE;
                    activity.setResult(-1);
                    activity.finish();
                    return;
                }
            default:
                activity.setUnreadBadge(ExpertActivity.sumUnreadCounts(ExpertCoreManager.getInstance().getChannels()));
                return;
        }
    }

    public ExpertActivityClickTask(final ExpertActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
