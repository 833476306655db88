/*
 * Success callback that acts on a CustomerActivity once a lookup finishes, with the constructor's
 * type choosing how the payload is read. Type 0 takes a Boolean: true opens the workflows with
 * text as the first argument, and false logs an error and schedules the not-found message. Any
 * other type takes a WorkflowExecution and opens it with text as the second argument, unless it is
 * already submitted, in which case it logs a warning and schedules the already-submitted message.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.client.glasses.R;
import com.dorvano.data.WorkflowExecution;
import com.syvonia.jfkit.data.Blocks;

import app.callbacks.AppLog;

public final class WorkflowSuccessBlock implements Blocks.SuccessBlock {

    public final CustomerActivity activity;
    public final String text;
    public final int type;

    public WorkflowSuccessBlock(final CustomerActivity activity, final String text, final int type) {
        this.type = type;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void a_4(final Object payload) {
        switch(type) {
            case 0:
                final Boolean exists = (Boolean) payload;
                final int UNSET_CODE = CustomerActivity.UNSET_CODE;

                // A null Boolean payload throws NullPointerException here on unboxing.
                if (exists) {
                    activity.openWorkflows(text, null);
                } else {
                    AppLog.errorTagged(activity, "Workflow doesn't exist.");

                    activity.runDelayed(R.string.chat_message_error_workflow_not_found);
                }

                break;
            default:
                final WorkflowExecution execution = (WorkflowExecution) payload;
                final int UNSET_METHOD = CustomerActivity.UNSET_CODE;

                // For example, type 1 with an unsubmitted execution calls openWorkflows(null,
                // text).
                if (!execution.submitted) {
                    activity.openWorkflows(null, text);
                } else {
                    AppLog.warnTagged(activity, "Workflow execution has already been submitted.");

                    activity.runDelayed(R.string.chat_message_error_workflow_execution_already_submitted);
                }

                break;
        }
    }
}
