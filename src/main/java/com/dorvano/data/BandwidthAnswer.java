/*
 * Holds two integers, sent and received, and carries them across an Android Parcel; CREATOR is the
 * shared ParcelCreator with kind 1, which calls the Parcel constructor below.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.dorvano.roots.BaseLoggable;

@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public final class BandwidthAnswer extends BaseLoggable implements Parcelable {

    // Instance Data
    private int sent;
    private int received;

    // Android Parcel Implementation
    public static final Parcelable.Creator<BandwidthAnswer> CREATOR = new ParcelCreator(1);

    public BandwidthAnswer() {

    }
    // Reads sent then received, the order in which writeToParcel writes them; changing the order
    // on one side only would swap the two values after a round trip.
    public BandwidthAnswer(Parcel in) {

        // Read parcel to construct
        this.sent = in.readInt();
        this.received = in.readInt();
    }

    // Instance Interface
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        out.writeInt(this.sent);
        out.writeInt(this.received);
    }
    @Override
    public String getLogTagPrefix() {
        return "Bandwidth.Answer.PCScreen";
    }

    public int getSent() {
        return this.sent;
    }
    public int getReceived() {
        return this.received;
    }
    public void setSent(int v) {
        this.sent = v;
    }
    public void setReceived(int v) {
        this.received = v;
    }

    /** The pcscreen "max" and "min" of the call configuration, kept as sent and received. */
    public int getMax() {
        return this.sent;
    }
    public int getMin() {
        return this.received;
    }
    // Takes a boxed Integer, so passing null throws NullPointerException on unboxing; setMax(5)
    // makes getSent() return 5.
    public void setMax(Integer v) {
        this.sent = v;
    }
    public void setMin(Integer v) {
        this.received = v;
    }
}
