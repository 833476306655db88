/*
 * Builds the new row list for CustomerQueueAdapter from a title, group and expert lists and a
 * filter string, then diffs it against the adapter's current rows. The constructor takes a
 * snapshot of its inputs. p() filters, wraps and sorts groups and experts, copies the adapter's
 * rows through an OperationTask run on the main thread, computes the DiffUtil result itself, and
 * hands the new list and diff to a DispatchTask2 on the main thread. collectAndNotify writes the
 * new rows into the adapter before dispatching the diff.
 */
package com.dorvano.client.layout.adapters;

import android.text.TextUtils;
import androidx.recyclerview.widget.DiffUtil;

import com.dorvano.client.glasses.R;
import com.dorvano.data.AssistanceQueueExpertData;
import com.dorvano.data.AssistanceQueueGroupData;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.utilities.Utilities;

import app.dispatch.DispatchTask2;
import app.device.MainThreadHandlers;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class QueueFilterOperation extends Operation
{
    private final Collator                          collator;
    private final CustomerQueueAdapter source;
    private final                         List experts;
    private final                         List groups;
    private final String          title;
    private final String          subtitle;
    private final String          filterText;

    public QueueFilterOperation (
        final CustomerQueueAdapter adapter,
        final String    titleText,
        final String    subtitleText,
        final java.util.List  groupList,
        final java.util.List  expertsList,
        final String    filter
    ) {
        final Collator
            collator = Collator.getInstance();
        this.source = adapter;
        // SECONDARY strength ignores case but not accents, so "Apple" and "apple" compare equal
        // while "e" and "é" differ.
        collator.setStrength(Collator.SECONDARY);
        this.collator = collator;

        // Non-empty lists are copied so caller changes after this point can't alter what p()
        // reads; empty ones share the immutable empty list.
        this.experts = expertsList.isEmpty() ? (java.util.List) Collections.EMPTY_LIST : new ArrayList(expertsList);
        this.groups = groupList.isEmpty() ? (java.util.List) Collections.EMPTY_LIST : new ArrayList(groupList);
        this.title = (titleText != null) ?titleText : "";
        this.subtitle = (subtitleText != null) ? subtitleText : "";
        // A null or empty filter becomes null, meaning each entry passes; otherwise it is
        // lowercased once here and matched against lowercased fields as a case-insensitive
        // substring.
        this.filterText = !TextUtils.isEmpty(filter) ? filter.toLowerCase() : null;
    }

    /**
     * The row list is updated before dispatchUpdatesTo, so when RecyclerView reacts to the
     * notifications getItemCount and binding already see the new rows.
     */
    public static void collectAndNotify (
        final QueueFilterOperation op,
        final ArrayList                       items,
        final DiffUtil.DiffResult diff
    ) {
        final CustomerQueueAdapter adapter = op.source;
        final List                 rows = CustomerQueueAdapter.getRows(adapter);
        Utilities.replaceElements(rows, items);
        diff.dispatchUpdatesTo(adapter);
    }

    public static void collectRows (final QueueFilterOperation op, final ArrayList collection)
        { collection.addAll(CustomerQueueAdapter.getRows(op.source)); }

    @Override
    public final void p()
    {
        final List           sources1 = experts;
        final java.util.List sources2 = groups;
        // Capacity covers every possible row: up to three headers plus all groups and experts, so
        // 4 groups and 5 experts give 12.
        int totalCount = 3 +
        (sources1.size() + sources2.size());

        final java.util.List dataSet = new ArrayList(totalCount);
        final String headerTitle = title;
        final String headerSubtitle = subtitle;
        // The title row is left out only when both title and subtitle are empty; the constructor
        // already turned null into empty strings.
        final TitledItem headerItem = (headerTitle.isEmpty() && headerSubtitle.isEmpty()) ? null : new TitledItem(headerTitle, headerSubtitle);

        if (headerItem != null)
            dataSet.add(headerItem);

        final java.util.List matchedGroups;
        final java.util.List<AssistanceQueueGroupData> groupList = sources2;

        if (groupList.isEmpty())
            matchedGroups = Collections.EMPTY_LIST;
        else {
            final int size = groupList.size();
            totalCount = size;
            final java.util.List filteredData = new ArrayList(totalCount);
            for (final AssistanceQueueGroupData group : groupList) {
                final String filterText = this.filterText;
                // A group passes with no filter, when its description contains the filter, or when
                // its group name is non-null and contains it; filter "bill" keeps a group
                // described "Billing".
                boolean pass = (filterText != null)
                ? group.description.toLowerCase().contains(filterText) : true;

                if (!pass) {
                    final String groupName = group.groupName;
                    pass = (groupName != null) && (groupName.toLowerCase().contains(filterText));
                }

                if (pass) {
                    final AssistanceQueueGroupData elem = group;
                    filteredData.add(new QueuedUserItem(elem));
                }
            }

            final Collator collator = this.collator;
            // Groups sort by description alone, mode 1 of SortComparator2.
            filteredData.sort(new SortComparator2(collator, 1));
            matchedGroups = filteredData;
        }

        if (!matchedGroups.isEmpty())
        {
            final String groupHeader = BaseApplication
                .getAppContext()
                .getString(R.string.av_queue_selection_header_groups);

            final HeaderItem headerInfo = new HeaderItem(groupHeader, true);

            dataSet.add(headerInfo);
            dataSet.addAll(matchedGroups);
            // p() returns early without touching the adapter when l() is true; the same check
            // follows the expert section and the diff.
            if (l()) {
                return;
            }
        }

        final java.util.List activeUsers;
        final java.util.List<AssistanceQueueExpertData> expertList = sources1;
        if (expertList.isEmpty())
            activeUsers = Collections.EMPTY_LIST;
        else {
            final int size = expertList.size();
            totalCount = size;
            final java.util.List retained = new ArrayList(totalCount);
            for (final AssistanceQueueExpertData expert : expertList)
            {
                final String termText = this.filterText;
                // Experts are matched on display name only.
                boolean shouldRetain = termText == null
                    ? true : expert.getDisplayName()
                    .toLowerCase().contains(termText);
                if (shouldRetain)
                    retained.add(
                        new ActiveUserItem
                        (
                            expert
                        )
                    );
            }

            final Collator collator = this.collator;
            // Experts sort by queue id and then by name, mode 0 of SortComparator2.
            retained.sort(new SortComparator2(collator, 0));
            activeUsers = retained;
        }

        if (true ^ activeUsers.isEmpty())
        {
            final String str = BaseApplication
                .getAppContext()
                .getString(R.string.av_queue_selection_header_experts);

            // The expert header gets true only when no group section precedes it, while the group
            // header always gets true; onBindViewHolder passes this value to setHidden.
            final boolean flag = matchedGroups.isEmpty();

            final HeaderItem header = new HeaderItem(str, flag);
            dataSet.add(header);
            dataSet.addAll(activeUsers);

            if (l()) {
                return;
            }
        }

        ArrayList adapterCopy = new ArrayList();
        // The adapter's rows are copied inside a main-thread task, while the diff itself is
        // computed here rather than in that task.
        MainThreadHandlers.runOnMainThreadAndWait(new OperationTask(this, adapterCopy, 0),true);

        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ItemDiffCallback2(dataSet, adapterCopy));

        if (l()) {
            return;
        }

        MainThreadHandlers.runOnMainThreadAndWait(new DispatchTask2(12, this, dataSet, diffResult),true);
    }
}
