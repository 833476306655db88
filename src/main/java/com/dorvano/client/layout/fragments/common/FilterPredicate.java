/*
 * Finds the first ChatRoomMessage in the list whose id equals key and runs the updater on its
 * parent message. If the updater returns true, that list slot is replaced in place with the result
 * of Utilities.a on the parent and CREATOR, and TRUE is returned.
 */
package com.dorvano.client.layout.fragments.common;

import com.dorvano.client.layout.fragments.expert.MessageStatusUpdater;
import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatRoomMessage;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.List;
import java.util.Objects;

/**
 * Applies an update to the message with the given id in a message list.
 */
public final class FilterPredicate implements java.util.function.Function {
    public final String key;
    public final MessageStatusUpdater filter;

    public FilterPredicate(final String filterKey, final MessageStatusUpdater updater) {
        key = filterKey;
        filter = updater;
    }

    @Override
    public final Object apply(Object o) {
        List<ChatRoomMessage> list = (List<ChatRoomMessage>) o;

        for (int i = 0; i < list.size(); ++i) {
            final ChatRoomMessage entry = list.get(i);
            if (Objects.equals(entry.getMessageId(), key)) {

                // Replace the message when the updater changed it.
                final AgreementData model = entry.getParentMessage();
                boolean status = (Boolean) filter.apply(model);
                if (status) {
                    list.set(i, (ChatRoomMessage) Utilities.a(model, ChatRoomMessage.CREATOR));
                    return Boolean.TRUE;
                }
                // Only the first match is tried; a false updater result ends the search and yields
                // FALSE.
                break;
            }
        }

        // Also returned for an empty list or when no id matches.
        return Boolean.FALSE;
    }
}
