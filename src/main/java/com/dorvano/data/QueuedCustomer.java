/*
 * Mutable record of a customer waiting in a queue: an optional name, email, phone and queue time,
 * plus a topic fixed at construction. writeToParcel sends it through a Parcel and the Parcel
 * constructor rebuilds it, reading the fields in the order they were written, including a presence
 * flag placed ahead of the optional time. equals and hashCode cover all five fields, so two
 * records holding the same data compare equal.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.Date;
import java.util.Objects;

public final class QueuedCustomer extends BaseLoggable
        implements Cloneable, Parcelable {
    // Static:
    public static final Parcelable.Creator<QueuedCustomer> CREATOR =
            new ParcelCreator(19);

    // Private:
    @Nullable private String name;
    @Nullable private String email;
    @Nullable private Date queuedAt;
    @Nullable private String phone;
    /**
     * There is no setter for topic; it is set only by a constructor.
     */
    private String topic;

    public QueuedCustomer(@NonNull final String _topic) {

        topic = _topic;
    }

    /**
     * Read order must match writeToParcel: name, email, presence flag, optional time, phone, then
     * topic.
     */
    public QueuedCustomer(@NonNull final Parcel _in) {
        name = Utilities.m(_in);
        email = Utilities.m(_in);

        // The flag tells whether a long follows. Without it, the reader could not tell a missing
        // time from the next field's data.
        final boolean isQueuedAtPresent = Utilities.l(_in);
        // The time travels as milliseconds since the epoch, so the rebuilt Date equals the
        // original.
        queuedAt = isQueuedAtPresent ?
                new Date(_in.readLong()) : null;

        phone = Utilities.m(_in);

        final String topicValue = _in.readString();
        // A null topic read from the parcel becomes "", so an unparcelled record never has a null
        // topic.
        topic = (topicValue == null ? "" : topicValue);
    }

    @NonNull
    @Override
    public final String getLogTagPrefix() {
        return "QueuedCustomer";
    }

    // Parcelable:

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int _flags) {
        Utilities.t(out, name);
        Utilities.t(out, email);

        // The field is read once into a local, so the null check and getTime use the same value.
        final Date queuedAtValue = queuedAt;
        final boolean isQueuedAtPresent =
                (queuedAtValue != null);
        // The flag is written first and the long only when a time is set. For example, with no
        // time the stream is name, email, false, phone, topic.
        Utilities.s(out, isQueuedAtPresent);
        if(isQueuedAtPresent) {
            out.writeLong(queuedAtValue.getTime());
        }

        Utilities.t(out, phone);

        // writeString is used directly here, so a null topic is written as null; the Parcel
        // constructor then turns it into "".
        out.writeString(topic);
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable final String _name) {
        name = _name;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    public void setEmail(@Nullable final String _email) {
        email = _email;
    }

    @Nullable
    public Date getQueuedAt() {
        return queuedAt;
    }

    public void setQueuedAt(@Nullable final Date _queuedAt) {
        queuedAt = _queuedAt;
    }

    @Nullable
    public String getPhone() {
        return phone;
    }

    public void setPhone(@Nullable final String _phone) {
        phone = _phone;
    }

    public String getTopic() {
        return topic;
    }

    // equals(...):

    @Override
    public boolean equals(Object _o) {
        // All five fields are compared with Objects.equals, so two nulls count as equal. Dates
        // compare by their millisecond value.
        if(_o instanceof QueuedCustomer) {
            final QueuedCustomer rhs =
                    (QueuedCustomer) _o;

            // Identity shortcut, taken only after the type check has passed.
            if(this == rhs) { return true; }

            if(!Objects.equals(name, rhs.name)) {
                return false;
            }

            if(!Objects.equals(email, rhs.email)) {
                return false;
            }

            if(!Objects.equals(queuedAt, rhs.queuedAt)) {
                return false;
            }

            if(!Objects.equals(phone, rhs.phone)) {
                return false;
            }

            return Objects.equals(topic, rhs.topic);
        } else {
            return false;
        }
    }

    // hashCode(...):

    @Override
    public int hashCode() {
        // The hash is the plain sum of the field hashes, which agrees with equals. Swapping two
        // field values, such as name and email, gives the same sum, which only causes a collision.
        int value = Objects.hashCode(name);
        value += Objects.hashCode(email);
        value += Objects.hashCode(queuedAt);
        value += Objects.hashCode(phone);
        value += Objects.hashCode(topic);

        return value;
    }
}
