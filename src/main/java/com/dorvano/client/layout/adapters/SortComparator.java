/*
 * Orders objects by a rule chosen by sortKind. Kinds 0 and 5 sort ChatMessage2 by timestamp with
 * the newest first, kinds 1 and 2 sort ContactEntry names in ascending order, and kinds 3 and 4
 * sort ChatChannel topics, with a null topic treated as empty. Kind 14 puts the most recently
 * modified File first, and kind 18 sorts TranslationLanguage names. Every other kind sorts File
 * names in descending order. Each branch casts its arguments, so they must match the kind.
 */
package com.dorvano.client.layout.adapters;

import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ContactEntry;
import com.dorvano.data.TranslationLanguage;


import java.io.File;
import java.util.Comparator;

public final class SortComparator implements Comparator {

    /**
     * This value is fixed at construction and picks the branch in compare.
     */
    public final int sortKind;

    public SortComparator(int sortKind) {
        this.sortKind = sortKind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (sortKind) {
            case 0: {
                ChatMessage2 message = (ChatMessage2) first;
                ChatMessage2 otherMessage = (ChatMessage2) second;
                // Comparing the second timestamp with the first gives descending order; for
                // example, timestamps 10 and 20 yield a positive result, so the first object sorts
                // after the newer one. If either timestamp is null, the two are treated as equal.
                return message.getTimestamp() != null && otherMessage.getTimestamp() != null
                        ? otherMessage.getTimestamp().compareTo(message.getTimestamp()) : 0;
            }
            case 1: {
                ContactEntry contact = (ContactEntry) first;
                ContactEntry otherContact = (ContactEntry) second;
                // String.compareTo is case-sensitive and compares UTF-16 code units, so "Zed"
                // sorts before "amy".
                return contact.getName().compareTo(otherContact.getName());
            }
            case 2: {
                ContactEntry contact = (ContactEntry) first;
                ContactEntry otherContact = (ContactEntry) second;
                return contact.getName().compareTo(otherContact.getName());
            }
            case 3: {
                ChatChannel channel = (ChatChannel) first;
                ChatChannel otherChannel = (ChatChannel) second;
                String topic = channel.getTopic();
                // A null topic becomes "", so it sorts before any non-empty topic.
                String safeTopic = topic == null ? "" : topic;
                String otherTopic = otherChannel.getTopic();
                return safeTopic.compareTo(otherTopic != null ? otherTopic : "");
            }
            case 4: {
                ChatChannel channel = (ChatChannel) first;
                ChatChannel otherChannel = (ChatChannel) second;
                String topic = channel.getTopic();
                String safeTopic = topic == null ? "" : topic;
                String otherTopic = otherChannel.getTopic();
                return safeTopic.compareTo(otherTopic != null ? otherTopic : "");
            }
            case 5: {
                ChatMessage2 message = (ChatMessage2) first;
                // Unlike kind 0, this branch requires non-null timestamps on both messages.
                return ((ChatMessage2) second).getTimestamp().compareTo(message.getTimestamp());
            }
            case 14: {
                // Newest file first.
                File file = (File) first;
                // With timestamps of 100 for the first file and 200 for the second, the result is
                // positive, so the newer second file comes first.
                return Long.compare(((File) second).lastModified(), file.lastModified());
            }
            case 18: {
                TranslationLanguage language = (TranslationLanguage) first;
                TranslationLanguage otherLanguage = (TranslationLanguage) second;
                return language.name.compareTo(otherLanguage.name);
            }
            // The other kinds that the shrinker had merged into this class (React Native views,
            // Media3 tracks, WorkManager requests and others) belong to those libraries, which
            // sort their own objects.
            default: {
                // Arguments are reversed for descending order; "a.txt" against "b.txt" gives
                // "b.txt".compareTo("a.txt") > 0, so "b.txt" sorts first.
                File file = (File) first;
                return ((File) second).getName().compareTo(file.getName());
            }
        }
    }
}
