/*
 * Orders messages by comparing their dates in ascending order, so a negative result puts o1 before
 * o2.
 */
package com.dorvano.client.layout.fragments.common;

import com.dorvano.data.ChatRoomMessage;

import java.util.Comparator;

/**
 * Compares chat room messages by their date.
 */
public final class AgreementComparator implements Comparator<ChatRoomMessage> {

    @Override
    public final int compare(ChatRoomMessage o1, ChatRoomMessage o2) {
        return o1.getDate().compareTo(o2.getDate());
    }
}
