/*
 * Comparator whose ordering depends on mode, with every string comparison going through the
 * supplied Collator. Mode 0 orders ActiveUserItems by queue id and then expert name, mode 1 orders
 * QueuedUserItems by description, and the default branch orders Company objects. Elements must
 * match the mode, or the casts throw ClassCastException.
 */
package com.dorvano.client.layout.adapters;

import com.dorvano.data.AssistanceQueueExpertData;
import com.dorvano.data.AssistanceQueueGroupData;
import com.dorvano.data.Company;

import java.text.Collator;
import java.util.Comparator;

public final class SortComparator2 implements Comparator
{
    public final int             mode;
    public final Collator collator;
    public SortComparator2 (final Collator collator, final int mode)
    {
        this.mode = mode;
        this.collator = collator;
    }

    @Override
    public final int compare (final Object a, final Object b)
    {
        switch (mode)
        {
            case 0: {
                final ActiveUserItem
                    itemA = (ActiveUserItem) a,
                    itemB = (ActiveUserItem) b;

                final AssistanceQueueExpertData
                    expertA = itemA.user,
                    expertB = itemB.user;

                final String
                    queueA = expertA.queueId,
                    queueB = expertB.queueId;

                // Two experts both in queue "A", named "bob" and "Alice", tie on the queue, so the
                // name comparison puts Alice first.
                final Collator collator = this.collator;
                final int result = collator.compare(queueA, queueB);
                return (result == 0) ? collator.compare(expertA.expertName, expertB.expertName) : result;
            }

            case 1: {
                final QueuedUserItem
                    userA = (QueuedUserItem) a,
                    userB = (QueuedUserItem) b;

                final AssistanceQueueGroupData
                    entryA = userA.queueEntry,
                    entryB = userB.queueEntry;

                // Descriptions equal at the collator's strength compare as 0, and List.sort is
                // stable, so such groups keep their input order.
                return collator.compare(
                    entryA.description,
                    entryB.description
                );
            }

            // Any other mode sorts Company entries by name, with null treated as "", then by
            // code on a tie.
            default: {
                final Company
                    expertA = (Company) a,
                    expertB = (Company) b;

                final String
                    A = (expertA.name != null) ? expertA.name : "",
                    B = (expertB.name != null) ? expertB.name : "";

                final Collator collator = this.collator;
                final int result = collator.compare(A, B);
                return (result == 0) ? collator.compare(expertA.code, expertB.code) : result;
            }
        }
    }
}
