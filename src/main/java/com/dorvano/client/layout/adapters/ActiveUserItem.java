/*
 * Row of view type 2 wrapping an expert's data; diffing matches these rows by expert id and
 * compares the whole object.
 */
package com.dorvano.client.layout.adapters;

import com.dorvano.data.AssistanceQueueExpertData;

public final class ActiveUserItem extends RowItem {
    public final AssistanceQueueExpertData user;

    public ActiveUserItem(AssistanceQueueExpertData assistanceQueueExpertData) {
        super(2);
        this.user = assistanceQueueExpertData;
    }
}
