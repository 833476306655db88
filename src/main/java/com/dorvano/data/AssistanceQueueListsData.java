/*
 * Holds three read-only lists built at construction: agents, queued customers and queue names. The
 * constructor passes each given list through copyOff, so later changes to the caller's lists do
 * not reach this object, and callers cannot change the lists held in the fields.
 */
package com.dorvano.data;

import androidx.annotation.NonNull;

import com.dorvano.roots.BaseLoggable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class AssistanceQueueListsData extends BaseLoggable {

    public final List<AssistanceQueueExpertData> queuedCustomers;
    public final List<AssistanceQueueGroupData> agents;
    public final List<String> queueNames;

    /**
     * The arguments take agents first, while queuedCustomers is assigned first. A null list or a
     * null element in any of the three lists makes this constructor throw NullPointerException.
     */
    public AssistanceQueueListsData(final List<AssistanceQueueGroupData> _agents,
                                    final List<AssistanceQueueExpertData> _queuedCustomers,
                                    final List<String> _queueNames) {
        queuedCustomers = copyOff(_queuedCustomers);
        agents = copyOff(_agents);
        queueNames = copyOff(_queueNames);
    }

    // Copies the list into an unmodifiable list, rejecting null elements.
    private static <T> List<T> copyOff(final List<T> _list) {
        // Sized to the source list up front, so adding the elements never grows the array.
        final List<T> copy = new ArrayList<>(_list.size());
        for(final T element : _list) {
            Objects.requireNonNull(element);
            copy.add(element);
        }
        // The wrapper is over a private copy, so nothing else holds a reference through which it
        // could be changed.
        return Collections.unmodifiableList(copy);
    }

    @NonNull
    @Override
    public final String getLogTagPrefix() {
        return "AssistanceQueueListsData";
    }
}
