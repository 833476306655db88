/*
 * Immutable, parcelable pair of strings with value equality on both members, plus a shared EMPTY
 * constant made of two empty strings. The Parcel order is first and then second, both when writing
 * and when reading.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class StringPair implements Parcelable {
  public static final Parcelable.Creator<StringPair> CREATOR = new ParcelCreator(7);
  public static final StringPair EMPTY = new StringPair("", "");
  public final String first;
  public final String second;

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final boolean equals(Object obj) {
    if(obj instanceof StringPair == false) {
      return false;
    } else if(this == obj) {
      return true;
    } else {
      final StringPair other = (StringPair) obj;
      if(!Objects.equals(first, other.first)) {
        return false;
      }
      if(!Objects.equals(second, other.second)) {
        return false;
      }
      return true;
    }
  }

  @Override
  public final int hashCode() {
    int hash = 0;
    hash += Objects.hashCode(first);
    // Because the hashes are summed, the result ignores order: ("a","b") and ("b","a") hash alike
    // even though they are not equal.
    hash += Objects.hashCode(second);
    return hash;
  }

  public StringPair(String first, String second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    dest.writeString(first);
    dest.writeString(second);
  }

  public StringPair(final Parcel src) {
    final String first = src.readString();
    // Null strings read from the Parcel are replaced with empty strings, so an unparcelled pair
    // never has null members.
    this.first = first == null ? "" : first;
    final String second = src.readString();
    this.second = second == null ? "" : second;
  }
}
