/*
 * A pair of strings, either of which may be null, carried across an Android Parcel; CREATOR is
 * ParcelCreator kind 20.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public final class StringPair2 implements Parcelable {

    // Instance Data
    private String first;
    private String second;

    // Android Parcel Implementation
    public static final Parcelable.Creator<StringPair2> CREATOR = new ParcelCreator(20);

    public StringPair2(String first, String second) {
        this.first = first;
        this.second = second;
    }
    // Reads first and then second, matching writeToParcel; readString returns null for a null
    // written with writeString, so null members survive the round trip.
    public StringPair2(Parcel in) {
        this.first = in.readString();
        this.second = in.readString();
    }

    // Instance Interface
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        out.writeString(this.first);
        out.writeString(this.second);
    }

    public String getFirst() {
        return this.first;
    }
    public String getSecond() {
        return this.second;
    }
}
