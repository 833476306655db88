/*
 * Immutable, parcelable record of a customer's state in a chat room: customer id, update time and
 * an active flag. Equality compares all three fields. The hash adds the id and time hashes and
 * then passes that sum and active through HashUtils.combine. The Parcel constructor must read
 * values in exactly the order writeToParcel writes them: the id, the has_updated_at flag, the time
 * when it is present, and then active.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.utilities.Utilities;

import app.dispatch.HashUtils;

import java.util.Date;
import java.util.Objects;

public final class ChatRoomCustomerUpdate extends BaseLoggable implements Cloneable, Parcelable {

  private final String customerId;
  private final Date   updatedAt;
  private final boolean active;

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final boolean equals(Object obj) {
    if(obj instanceof ChatRoomCustomerUpdate == false) {
      return false;
    } else if(this == obj) {
      return true;
    } else {
      final ChatRoomCustomerUpdate other = (ChatRoomCustomerUpdate) obj;
      if(active != other.active) {
        return false;
      } else if(!Objects.equals(customerId, other.customerId)) {
        return false;
      } else if(!Objects.equals(updatedAt, other.updatedAt)) {
        return false;
      } else {
        return true;
      }
    }
  }

  @Override
  public final int hashCode() {
    int hash = Objects.hashCode(customerId);
    return HashUtils.combine(Objects.hashCode(updatedAt) + hash, active);
  }

  public ChatRoomCustomerUpdate(String customerId, Date updatedAt, boolean active) {
    this.customerId = customerId;
    this.updatedAt  = updatedAt;
    this.active     = active;
  }

  @Override
  public final String getLogTagPrefix() {
    return "ChatRoomCustomerUpdate";
  }

  public final String getCustomerId() {
    return customerId;
  }

  public final boolean isActive() {
    return active;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    dest.writeString(customerId);
    final boolean has_updated_at = updatedAt != null;
    Utilities.s(dest, has_updated_at);
    // The milliseconds are written only when updatedAt exists, and the Parcel constructor reads a
    // long only on its matching branch, so these two conditions must stay in step.
    if(has_updated_at) {
      dest.writeLong(updatedAt.getTime());
    }
    Utilities.s(dest, active);
  }

  public static final Parcelable.Creator<ChatRoomCustomerUpdate> CREATOR = new ParcelCreator(5);

  public ChatRoomCustomerUpdate(final Parcel src) {
    final String customer_id = src.readString();
    // A null customer id is restored as an empty string rather than as null.
    customerId = customer_id == null ? "" : customer_id;
    updatedAt = Utilities.l(src) ? new Date(src.readLong()) : null;
    active    = Utilities.l(src);
  }
}
