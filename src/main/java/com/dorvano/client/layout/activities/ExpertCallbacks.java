/*
 * Success and failure callbacks for an ExpertActivity, selected by caseId. On success, id 1
 * forwards the received Dimensions to the UI thread, and every other id treats the result as the
 * signed-in Expert, storing it and settling the connection flags. On failure, ids 0, 2 and 3 only
 * log, while any other id posts an ExpertActivityAction to the UI thread. Because the two methods
 * branch independently, the same id means different things in each.
 */
package com.dorvano.client.layout.activities;

import com.syvonia.jfkit.data.Blocks;

import org.json.JSONObject;

import app.callbacks.AppLog;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.Dimensions;
import com.dorvano.data.Expert;
import com.dorvano.network.socket.JsonFieldResolver;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;

public final class ExpertCallbacks implements Blocks.FailureBlock, Blocks.SuccessBlock {
    // Selects which of the bundled callbacks this instance runs.
    public final int caseId;
    public final ExpertActivity activity;

    public ExpertCallbacks(ExpertActivity expertActivity, int caseId) {
        this.caseId = caseId;
        this.activity = expertActivity;
    }

    @Override
    public void a_4(Object obj) {
        int caseId = this.caseId;
        ExpertActivity expertActivity = this.activity;
        switch (caseId) {
            case 1: {
                Dimensions dimensions = (Dimensions) obj;
                int unsetState = ExpertActivity.UNSET_STATE;
                // Hands the dimensions to ActivityDispatchRunnable mode 7 on the UI thread instead
                // of using them on the calling thread.
                expertActivity.runOnUiThread(new ActivityDispatchRunnable(expertActivity, dimensions, 7));
                return;
            }
            default: {
                Expert expert = (Expert) obj;
                int unsetState = ExpertActivity.UNSET_STATE;
                int defaultState = PersistenceHelper.DEFAULT_STATE;
                // The expert is serialised to JSON and queued for storage before the flags change;
                // then connected is set and connecting and reconnecting are cleared, leaving one
                // consistent state before push notifications are enabled.
                JSONObject json = Expert.toJson(expert);
                StorageManager.checkCondition(new JsonFieldResolver(json, 9));
                UserStatus.setExpertConnected(true);
                UserStatus.setExpertConnecting(false);
                UserStatus.setExpertReconnecting(false);
                ExpertCoreManager.getInstance().enablePushNotifications(expertActivity, null);
                return;
            }
        }
    }

    @Override
    public void i(Throwable error) {
        int caseId = this.caseId;
        ExpertActivity expertActivity = this.activity;
        switch (caseId) {
            case 0: {
                int unsetState = ExpertActivity.UNSET_STATE;
                AppLog.errorTagged(expertActivity, "Failed to update chat channels.");
                return;
            }
            case 2: {
                int unsetState = ExpertActivity.UNSET_STATE;
                AppLog.errorTagged(expertActivity, "Failed to fetch chat rooms status.");
                return;
            }
            case 3: {
                int unsetState = ExpertActivity.UNSET_STATE;
                AppLog.warnTagged(expertActivity, "Failed to sign out properly.");
                return;
            }
            default: {
                int unsetState = ExpertActivity.UNSET_STATE;
                // Any other failure, including one for id 1, posts ExpertActivityAction mode 5 to
                // the UI thread.
                expertActivity.runOnUiThread(new ExpertActivityAction(expertActivity, 5));
                return;
            }
        }
    }
}
