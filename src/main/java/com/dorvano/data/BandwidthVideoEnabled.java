package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.roots.BaseLoggable;

/**
 * Parcelable holder for two ints, bandwidth and limit, written and read back in a fixed order.
 */
public final class BandwidthVideoEnabled extends BaseLoggable implements Parcelable {

    private int bandwidth;
    private int limit;

    public BandwidthVideoEnabled() {
    }

    public BandwidthVideoEnabled(final Parcel parcel) {
        super();
        // Read order must match writeToParcel: bandwidth, then limit. Swapping either side swaps
        // the two values without any error.
        bandwidth = parcel.readInt();
        limit = parcel.readInt();
    }

    @Override
    public final String getLogTagPrefix() {
        return "Bandwidth.Answer.VideoEnabled";
    }

    public final int getBandwidth() {
        return bandwidth;
    }

    public final void setBandwidth(final int bandwidth) {
        this.bandwidth = bandwidth;
    }

    public final int getLimit() {
        return limit;
    }

    public final void setLimit(final int limit) {
        this.limit = limit;
    }

    /** The videoEnabled "max" and "min" of the call configuration, kept as bandwidth and limit. */
    public final int getMax() {
        return bandwidth;
    }

    public final int getMin() {
        return limit;
    }

    public final void setMax(final Integer max) {
        this.bandwidth = max;
    }

    public final void setMin(final Integer min) {
        this.limit = min;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        // This order is the layout the Parcel constructor reads back.
        parcel.writeInt(bandwidth);
        parcel.writeInt(limit);
    }

    public static final Parcelable.Creator<BandwidthVideoEnabled> CREATOR =
        new ParcelCreator(2);

}
