/*
 * Holds one chat channel (id, name, topic, member set, public flag, unread count) and carries it
 * across processes as a Parcelable. Identity through equals and hashCode rests on the id alone,
 * while t and isEqualTo compare every field so callers can tell whether a channel with the same id
 * has changed. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.data.DeepEquality;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class ChatChannel extends BaseLoggable implements Cloneable, DeepEquality, Parcelable
{

    public static final Creator<ChatChannel> CREATOR = new ParcelCreator(3);

    /**
     * Returns null for a null list. Otherwise returns a new list of the channels whose public flag
     * equals the argument. Elements must be non-null.
     */
    public static ArrayList<ChatChannel> filterByPublicState(List<ChatChannel> channels,
                                                             boolean isPublic)
    {
        if (channels == null) {
            return null;
        }
        // Sized to the input so the copy never regrows; kept channels stay in input order, and an
        // empty input yields an empty list, not null.
        ArrayList<ChatChannel> ret = new ArrayList<>(channels.size());
        for (ChatChannel channel : channels) {
            if (channel.isPublic == isPublic) {
                ret.add(channel);
            }
        }
        return ret;
    }

    private String channelId;
    private Set<ContactEntry> members;
    private String name;

    public void setChannelId(String channelId)
    {
        this.channelId = channelId;
    }

    /**
     * Stores the caller's set itself, so later changes to that set show up in getMembers and in
     * the deep comparison.
     */
    public void setMembers(HashSet<ContactEntry> members)
    {
        this.members = members;
    }

    public void setPublic(boolean isPublic)
    {
        this.isPublic = isPublic;
    }

    private String topic;

    private boolean isPublic;

    private int unreadCount;

    {
        // An empty id instead of null lets equals, which calls channelId.equals, work on a channel
        // made by the no-argument constructor.
        channelId = "";
    }

    public boolean isPublic()
    {
        return isPublic;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public ChatChannel()
    {
    }

    @Override
    public String getLogTagPrefix()
    {
        return "ChatChannel";
    }

    /**
     * Deep comparison: the same id first, then the public flag, unread count, name, topic and members.
     */
    public final boolean t(DeepEquality another)
    {
        // Because equals checks the type, a DeepEquality that is not a ChatChannel is rejected
        // here before any cast.
        if (!this.equals(another)) {
            return false;
        }
        ChatChannel b;
        // Members compare as sets, so the same contacts in any order match, and two null member
        // sets also match.
        return ((b = (ChatChannel) Utilities.b(ChatChannel.class, another)) != null) &&
                isPublic == b.isPublic &&
                unreadCount == b.unreadCount &&
                Objects.equals(name, b.name) &&
                Objects.equals(topic, b.topic) &&
                Objects.equals(members, b.members);
    }

    /**
     * The deep comparison of t, as the channel lists use it.
     */
    public final boolean isEqualTo(ChatChannel another)
    {
        return t(another);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ChatChannel)) {
            return false;
        }
        ChatChannel that = (ChatChannel) obj;
        // Only the id counts here, so channels with different names or members but the same id are
        // equal and collapse to one entry in a HashSet.
        return channelId.equals(that.channelId);
    }

    @Override
    public int hashCode()
    {
        return (channelId != null ? channelId : "").hashCode();
    }

    public String getChannelId()
    {
        return channelId;
    }

    public String getTopic()
    {
        return topic;
    }

    public void setTopic(String topic)
    {
        this.topic = topic;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public ChatChannel(Parcel source)
    {
        name = Utilities.m(source);
        String id = source.readString();
        // A missing id becomes empty, so a parcelled channel keeps a non-null id for equals and
        // hashCode.
        channelId = id == null ? "" : id;
        topic = Utilities.m(source);
        Parcelable.Creator<ContactEntry> creator1 = ContactEntry.CREATOR;
        Set<ContactEntry> members = null;
        // This flag mirrors hasMembers in writeToParcel: when it is false no list follows and
        // members stays null.
        if (Utilities.l(source)) {
            ArrayList<ContactEntry> l = new ArrayList<>();
            source.readTypedList(l, creator1);
            // The list is turned back into a set, so contacts that are equal to each other keep
            // only one entry.
            members = new HashSet<>(l);
        }
        this.members = members;
        isPublic = Utilities.l(source);
        unreadCount = source.readInt();
    }

    /**
     * The write order must match the Parcel constructor: name, id, topic, members flag and list,
     * public flag, unread count. The set is copied to a list because writeTypedList takes a List.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        Utilities.t(dest, name);
        dest.writeString(channelId);
        Utilities.t(dest, topic);
        boolean hasMembers = members != null;
        Utilities.s(dest, hasMembers);
        if (hasMembers) {
            dest.writeTypedList(new ArrayList<>(members));
        }
        Utilities.s(dest, isPublic);
        dest.writeInt(unreadCount);
    }

    public void setUnreadCount(int unreadCount)
    {
        this.unreadCount = unreadCount;
    }

    public int getUnreadCount()
    {
        return unreadCount;
    }

    public Set<ContactEntry> getMembers()
    {
        return members;
    }
}
