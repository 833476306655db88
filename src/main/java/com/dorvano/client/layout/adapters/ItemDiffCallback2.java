/*
 * DiffUtil callback over two lists of RowItem that decides which rows are the same and which
 * changed. Identity first requires equal view types and then a key for each kind: title and
 * subtitle for titled items, expert id for active users, group id for queued entries, and name for
 * headers. Content equality uses whole-object equals for the user and queue data, but only the
 * paused flag for headers.
 */
package com.dorvano.client.layout.adapters;


import com.dorvano.data.AssistanceQueueExpertData;
import androidx.recyclerview.widget.DiffUtil;
import com.dorvano.data.AssistanceQueueGroupData;

import java.util.ArrayList;
import java.util.List;

public final class ItemDiffCallback2 extends DiffUtil.Callback {
    public final List<RowItem> oldItems;

    public final List<RowItem> newItems;

    public ItemDiffCallback2(List list, List list2) {
        this.oldItems = list;
        this.newItems = list2;
    }

    @Override
    public final boolean areContentsTheSame(int i, int i2) {
        // A pair of different kinds, or of any kind not handled below such as titled items, counts
        // as unchanged once the items have been matched.
        RowItem rowItem = this.oldItems.get(i2);
        RowItem rowItem2 = this.newItems.get(i);
        if ((rowItem instanceof ActiveUserItem) && (rowItem2 instanceof ActiveUserItem)) {
            AssistanceQueueExpertData user = ((ActiveUserItem) rowItem).user;
            AssistanceQueueExpertData user2 = ((ActiveUserItem) rowItem2).user;
            if (user.equals(user2)) {
                return true;
            }
            return false;
        } else if ((rowItem instanceof QueuedUserItem) && (rowItem2 instanceof QueuedUserItem)) {
            AssistanceQueueGroupData queueEntry = ((QueuedUserItem) rowItem).queueEntry;
            AssistanceQueueGroupData queueEntry2 = ((QueuedUserItem) rowItem2).queueEntry;
            if (queueEntry.equals(queueEntry2)) {
                return true;
            }
            return false;
        } else if ((rowItem instanceof HeaderItem) && (rowItem2 instanceof HeaderItem)) {
            // Only the paused flag is compared here; a header whose name changed is never matched
            // by areItemsTheSame in the first place.
            boolean paused = ((HeaderItem) rowItem).paused;
            boolean paused2 = ((HeaderItem) rowItem2).paused;
            if (paused == paused2) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final boolean areItemsTheSame(int i, int i2) {
        RowItem rowItem = this.oldItems.get(i2);
        RowItem rowItem2 = this.newItems.get(i);
        // ActiveUserItem and QueuedUserItem both use view type 2, so they pass this check; the
        // instanceof branches below keep them apart, and a mixed pair ends in false.
        if (rowItem.viewType != rowItem2.viewType) {
            return false;
        }
        // A titled item matches only when both its title and its subtitle are equal.
        if ((rowItem instanceof TitledItem) && (rowItem2 instanceof TitledItem)) {
            String title = ((TitledItem) rowItem).title;
            String str = ((TitledItem) rowItem2).title;
            if (title.equals(str)) {
                String str2 = ((TitledItem) rowItem).subtitle;
                String str3 = ((TitledItem) rowItem2).subtitle;
                if (str2.equals(str3)) {
                    return true;
                }
            }
            return false;
        } else if ((rowItem instanceof ActiveUserItem) && (rowItem2 instanceof ActiveUserItem)) {
            String expertId = ((ActiveUserItem) rowItem).user.expertId;
            String expertId2 = ((ActiveUserItem) rowItem2).user.expertId;
            if (expertId.equals(expertId2)) {
                return true;
            }
            return false;
        } else if ((rowItem instanceof QueuedUserItem) && (rowItem2 instanceof QueuedUserItem)) {
            String groupId = ((QueuedUserItem) rowItem).queueEntry.groupId;
            String groupId2 = ((QueuedUserItem) rowItem2).queueEntry.groupId;
            if (groupId.equals(groupId2)) {
                return true;
            }
            return false;
        } else if ((rowItem instanceof HeaderItem) && (rowItem2 instanceof HeaderItem)) {
            String str4 = ((HeaderItem) rowItem).name;
            String str5 = ((HeaderItem) rowItem2).name;
            if (str4.equals(str5)) {
                return true;
            }
            return false;
        } else {
            // A pair with the same view type but no shared known kind is never treated as the same
            // item.
            return false;
        }
    }

    @Override
    public final int getNewListSize() {
        return this.oldItems.size();
    }

    @Override
    public final int getOldListSize() {
        return this.newItems.size();
    }
}
