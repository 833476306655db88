/*
 * Holds the two ids that name an assistance picture and passes them between components as a
 * Parcelable, writing the assistance id before the attachment id.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * A picture taken during an assistance, named by its assistance and attachment ids (the gallery
 * loads it from wsope/attachment/&lt;assistanceId&gt;/&lt;attachmentId&gt;).
 */
public final class RemoteCommandPicture implements Parcelable {

    /**
     * Both ids are set once by the constructor; a null id is accepted and reads back as null after
     * the parcel round trip.
     */
    private final String assistanceId;
    private final String attachmentId;

    public RemoteCommandPicture(final String assistanceId, final String attachmentId) {
        this.assistanceId = assistanceId;
        this.attachmentId = attachmentId;
    }

    public String getAssistanceId() {
        return assistanceId;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        dest.writeString(assistanceId);
        dest.writeString(attachmentId);
    }

    public static final Creator<RemoteCommandPicture> CREATOR = new Creator<RemoteCommandPicture>() {
        @Override
        public RemoteCommandPicture createFromParcel(final Parcel in) {
            // Java evaluates arguments left to right, so the first readString yields the
            // assistance id and the second the attachment id, matching writeToParcel.
            return new RemoteCommandPicture(in.readString(), in.readString());
        }

        @Override
        public RemoteCommandPicture[] newArray(final int size) {
            return new RemoteCommandPicture[size];
        }
    };
}
