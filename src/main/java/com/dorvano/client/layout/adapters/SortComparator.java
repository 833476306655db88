package com.dorvano.client.layout.adapters;

import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ContactEntry;
import com.dorvano.data.TranslationLanguage;
import com.facebook.react.uimanager.u1_2;

import comparison.ActiveComparison;
import comparison.ComparisonSteps;
import comparison.ValueOrdering;
import conversations.ConversationState;
import files.FileNames;
import messages.MessageStatus;
import messages.MessageTimestamp;
import named.NamedItem;
import ordered.OrderedItem;
import priority.PriorityEntry;
import sortable.SortableEntry;
import com.dorvano.data.ChatSummary;
import tags.TagEntry;
import tasks.TaskRequest;
import tracks.RankedTrack;
import tracks.TextTrackCandidate;
import tracks.TrackEntry;
import tracks.TrackOrderings;
import tracks.VideoTrackCandidate;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One comparator class whose ordering is chosen by sortKind; each kind expects its own argument
 * type.
 */
public final class SortComparator implements Comparator {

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
                // Newest first; if either timestamp is null the pair compares equal.
                return message.getTimestamp() != null && otherMessage.getTimestamp() != null
                        ? otherMessage.getTimestamp().compareTo(message.getTimestamp()) : 0;
            }
            case 1: {
                ContactEntry contact = (ContactEntry) first;
                ContactEntry otherContact = (ContactEntry) second;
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
                // A null topic sorts as the empty string, ahead of any named topic.
                String topic = channel.getTopic();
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
                // Newest first like kind 0, but both timestamps must be present.
                return ((ChatMessage2) second).getTimestamp().compareTo(message.getTimestamp());
            }
            case 6: {
                u1_2 view = (u1_2) first;
                u1_2 otherView = (u1_2) second;
                return view.b - otherView.b;
            }
            case 7: {
                MessageStatus status = (MessageStatus) first;
                MessageStatus otherStatus = (MessageStatus) second;
                return Integer.compare(status.item.order, otherStatus.item.order);
            }
            case 8: {
                MessageTimestamp timestamp = (MessageTimestamp) first;
                MessageTimestamp otherTimestamp = (MessageTimestamp) second;
                return Long.compare(timestamp.timestamp, otherTimestamp.timestamp);
            }
            case 9: {
                PriorityEntry entry = (PriorityEntry) first;
                PriorityEntry otherEntry = (PriorityEntry) second;
                int result = Integer.compare(entry.priority, otherEntry.priority);
                // Lower priority first, and names break ties.
                return result == 0 ? entry.name.compareTo(otherEntry.name) : result;
            }
            case 10: {
                TagEntry tag = (TagEntry) first;
                TagEntry otherTag = (TagEntry) second;
                return tag.name.compareTo(otherTag.name);
            }
            case 11: {
                ChatSummary summary = (ChatSummary) first;
                ChatSummary otherSummary = (ChatSummary) second;
                // Higher secondRank first, then firstKey and secondKey ascending.
                int result = Integer.compare(otherSummary.secondRank, summary.secondRank);
                if (result == 0) {
                    result = summary.firstKey.compareTo(otherSummary.firstKey);
                    if (result == 0) {
                        result = summary.secondKey.compareTo(otherSummary.secondKey);
                    }
                }
                return result;
            }
            case 12: {
                ChatSummary summary = (ChatSummary) first;
                ChatSummary otherSummary = (ChatSummary) second;
                // Higher firstRank first, and both keys descending as well.
                int result = Integer.compare(otherSummary.firstRank, summary.firstRank);
                if (result == 0) {
                    result = otherSummary.firstKey.compareTo(summary.firstKey);
                    if (result == 0) {
                        result = otherSummary.secondKey.compareTo(summary.secondKey);
                    }
                }
                return result;
            }
            case 13: {
                NamedItem item = (NamedItem) first;
                NamedItem otherItem = (NamedItem) second;
                return item.name.compareTo(otherItem.name);
            }
            case 14: {
                // Newest file first.
                File file = (File) first;
                // Newest modification time first.
                return Long.compare(((File) second).lastModified(), file.lastModified());
            }
            case 15:
                // Ascending by key.
                return ((SortableEntry) first).key.compareTo(((SortableEntry) second).key);
            case 16: {
                byte[] bytes = (byte[]) first;
                byte[] otherBytes = (byte[]) second;
                // Shorter arrays sort first. Equal lengths compare byte by byte as signed values,
                // so -128 sorts before 0.
                if (bytes.length == otherBytes.length) {
                    for (int i = 0; i < bytes.length; i++) {
                        byte value = bytes[i];
                        byte otherValue = otherBytes[i];
                        if (value != otherValue) {
                            return value - otherValue;
                        }
                    }
                    return 0;
                }
                return bytes.length - otherBytes.length;
            }
            case 17: {
                ConversationState state = (ConversationState) first;
                ConversationState otherState = (ConversationState) second;
                boolean highPriority = state.highPriority;
                // When both are high or both are medium, the higher score comes first. Otherwise
                // high precedes medium, medium precedes neither, and two with neither compare
                // equal.
                if (!highPriority || !otherState.highPriority) {
                    boolean mediumPriority = state.mediumPriority;
                    if (!mediumPriority || !otherState.mediumPriority) {
                        if (!highPriority) {
                            if (!otherState.highPriority) {
                                if (mediumPriority) {
                                    return -1;
                                }
                                if (!otherState.mediumPriority) {
                                    return 0;
                                }
                            }
                            return 1;
                        }
                        return -1;
                    }
                }
                return Integer.signum(otherState.score - state.score);
            }
            case 18: {
                TranslationLanguage language = (TranslationLanguage) first;
                TranslationLanguage otherLanguage = (TranslationLanguage) second;
                return language.name.compareTo(otherLanguage.name);
            }
            case 19: {
                File file = (File) first;
                // File names descending.
                return ((File) second).getName().compareTo(file.getName());
            }
            case 20: {
                File file = (File) first;
                File otherFile = (File) second;
                String name = file.getName();
                // Only the first prefixLength characters count, so every name must have at least
                // that many or substring throws.
                int prefixLength = FileNames.prefixLength;
                return name.substring(0, prefixLength).compareTo(otherFile.getName().substring(0, prefixLength));
            }
            case 21: {
                OrderedItem item = (OrderedItem) first;
                // Higher order first.
                return ((OrderedItem) second).order - item.order;
            }
            case 22: {
                // -1 sorts before every other value.
                Integer value = (Integer) first;
                Integer otherValue = (Integer) second;
                int intValue = value;
                int result = -1;
                if (intValue == -1) {
                    if (otherValue.intValue() == -1) {
                        result = 0;
                    }
                } else {
                    // -1 comes before every other value; the rest ascend.
                    result = otherValue.intValue() == -1 ? 1 : value.intValue() - otherValue.intValue();
                }
                return result;
            }
            case 23: {
                List list = (List) first;
                List otherList = (List) second;
                // Groups are ordered by the index of their first entry, so no list may be empty.
                TrackEntry entry = (TrackEntry) list.get(0);
                TrackEntry otherEntry = (TrackEntry) otherList.get(0);
                return Integer.compare(entry.index, otherEntry.index);
            }
            case 24: {
                List list = (List) first;
                List otherList = (List) second;
                // Groups are compared by their best candidate under kind 27, then by size, then by
                // their best candidate under kind 28.
                return ActiveComparison.classify(VideoTrackCandidate.compareByPreference(
                                (VideoTrackCandidate) Collections.max(list, new SortComparator(27)),
                                (VideoTrackCandidate) Collections.max(otherList, new SortComparator(27))))
                        .compareInts(list.size(), otherList.size())
                        .compareWith((VideoTrackCandidate) Collections.max(list, new SortComparator(28)),
                                (VideoTrackCandidate) Collections.max(otherList, new SortComparator(28)),
                                new SortComparator(28))
                        .result();
            }
            case 25: {
                List list = (List) first;
                List otherList = (List) second;
                // Each group is represented by its maximum element in natural order, then compared
                // by rank.
                return ((RankedTrack) Collections.max(list)).compareRank((RankedTrack) Collections.max(otherList));
            }
            case 26: {
                List list = (List) first;
                List otherList = (List) second;
                // Only the first candidate of each group decides the order.
                return ((TextTrackCandidate) list.get(0)).compareScore((TextTrackCandidate) otherList.get(0));
            }
            case 27:
                return VideoTrackCandidate.compareByPreference((VideoTrackCandidate) first, (VideoTrackCandidate) second);
            case 28: {
                VideoTrackCandidate track = (VideoTrackCandidate) first;
                VideoTrackCandidate otherTrack = (VideoTrackCandidate) second;
                boolean withinLimits = track.withinLimits;
                int pixelCount = track.pixelCount;
                ValueOrdering ordering;
                // The direction is taken from the first track only: natural order when it is
                // within limits and its renderer is supported, reversed otherwise.
                if (withinLimits && track.rendererSupported) {
                    ordering = TrackOrderings.VALUE_ORDERING;
                } else {
                    ordering = TrackOrderings.VALUE_ORDERING.reverse();
                }
                Integer bitrate = track.bitrate;
                Integer otherBitrate = otherTrack.bitrate;
                // Bitrate decides first, and pixel count breaks ties.
                return ComparisonSteps.START.compareWith(bitrate, otherBitrate, ordering)
                        .compareWith(pixelCount, otherTrack.pixelCount, ordering).result();
            }
            default: {
                TaskRequest request = (TaskRequest) first;
                TaskRequest otherRequest = (TaskRequest) second;
                // Null sorts before any request; two requests ascend by sequence.
                if (request != null || otherRequest != null) {
                    if (request != null) {
                        if (otherRequest != null) {
                            // The long difference is reduced to -1, 0 or 1 so it fits the int
                            // result.
                            long difference = request.sequence - otherRequest.sequence;
                            if (difference == 0L) {
                                return 0;
                            }
                            if (difference < 0L) {
                                return -1;
                            }
                        }
                        return 1;
                    }
                    return -1;
                }
                return 0;
            }
        }
    }
}
