/*
 * Row of view type 2 wrapping a queue group entry; diffing matches these rows by group id and
 * compares whole entries.
 */
package com.dorvano.client.layout.adapters;

import com.dorvano.data.AssistanceQueueGroupData;

public final class QueuedUserItem extends RowItem {
    public final AssistanceQueueGroupData queueEntry;

    public QueuedUserItem(AssistanceQueueGroupData assistanceQueueGroupData) {
        super(2);
        this.queueEntry = assistanceQueueGroupData;
    }
}
