/*
 * An immutable record of the company and queue details used while joining an assistance queue. It
 * extends BaseLoggable with a fixed log tag prefix.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.data.AssistanceQueueExpertData;
import com.dorvano.data.AssistanceQueueGroupData;
import com.dorvano.data.Company;
import com.dorvano.roots.BaseLoggable;

public final class QueueOwner extends BaseLoggable {
    public final Company company;
    public final AssistanceQueueGroupData queueGroup;
    public final AssistanceQueueExpertData queueExpert;
    public final String queueId;
    public final String label;

    /**
     * Log lines from this object carry the CustomerActivity.QueueOwner prefix.
     */
    @Override
    public final String getLogTagPrefix() {
        return "CustomerActivity.QueueOwner";
    }

    /**
     * The shorter constructors delegate to the full one with nulls, so the group and label are
     * null unless the five-argument form is used.
     */
    public QueueOwner(Company company, String queueId) {
        this(company, null, null, queueId, null);
    }

    /**
     * Leaves the group and label null.
     */
    public QueueOwner(Company company, AssistanceQueueExpertData queueExpert, String queueId) {
        this(company, null, queueExpert, queueId, null);
    }

    public QueueOwner(Company company, AssistanceQueueGroupData queueGroup,
               AssistanceQueueExpertData queueExpert, String queueId, String label) {
        this.company = company;
        this.queueExpert = queueExpert;
        this.label = label;
        this.queueGroup = queueGroup;
        this.queueId = queueId;
    }
}
