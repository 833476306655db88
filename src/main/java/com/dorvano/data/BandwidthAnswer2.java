package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.utilities.Utilities;

public final class BandwidthAnswer2 extends BaseLoggable implements Parcelable {

    private BandwidthAnswer audio;
    private BandwidthVideoEnabled video;

    /**
     * Leaves audio and video null until the setters run.
     */
    public BandwidthAnswer2() {
    }

    public BandwidthAnswer2(final Parcel parcel) {
        super();
        // Audio is read before video. Keep this matched with writeToParcel, or each field gets
        // read through the other's CREATOR.
        audio = (BandwidthAnswer) Utilities.n(parcel, BandwidthAnswer.CREATOR);
        video =
            (BandwidthVideoEnabled) Utilities.n(parcel, BandwidthVideoEnabled.CREATOR);
    }

    @Override
    public final String getLogTagPrefix() {
        return "Bandwidth.Answer";
    }

    public final BandwidthAnswer getAudio() {
        return audio;
    }

    public final void setAudio(final BandwidthAnswer audio) {
        this.audio = audio;
    }

    public final BandwidthVideoEnabled getVideo() {
        return video;
    }

    public final void setVideo(final BandwidthVideoEnabled video) {
        this.video = video;
    }

    /** The call configuration's "pcscreen" answer, kept in audio. */
    public final BandwidthAnswer getPcScreen() {
        return audio;
    }

    public final void setPcScreen(final BandwidthAnswer pcScreen) {
        this.audio = pcScreen;
    }

    /** The call configuration's "videoEnabled" answer, kept in video. */
    public final void setVideoEnabled(final BandwidthVideoEnabled videoEnabled) {
        this.video = videoEnabled;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        // Write order here, audio then video, is what the Parcel constructor expects.
        Utilities.u(parcel, audio);
        Utilities.u(parcel, video);
    }

    public static final Parcelable.Creator<BandwidthAnswer2> CREATOR =
        new ParcelCreator(0);

}
