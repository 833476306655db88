/*
 * Passes a started assistance's setup between screens as a Parcelable. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor reads them back in exactly that order, so
 * the two must always change together. Booleans travel as ints of 1 or 0. The company part travels
 * as a presence int followed by four fields. Fields the parcel does not carry, from title through
 * locale plus active, come back as null or false after unparcelling.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * The configuration of a started assistance, as the ASSISTANCE_STARTED payload gives it
 * (SocketDataConverter.parseCompanyConfig for the customer, ResponseParser for the expert). It is
 * handed to the assistance screen as a parcelable.
 */
public final class ErrorInfo implements Parcelable {

    public String assistanceId;
    public boolean customer;
    public StreamQualityPreset callConfig;
    public CompanyConfig companyConfig;
    public Integer drawColor;
    public ArrayList iceServers;
    public boolean microphoneEnabled;
    public boolean receivesMicrophone;
    public boolean restartNegotiation;
    public boolean cameraEnabled;
    public boolean useBackCamera;
    public Peer operator;
    public Peer username;
    public String appVersion;
    public String deviceModel;
    public String osType;
    public String osVersion;
    public boolean meeting;
    public boolean host;
    public boolean webClient;
    /*
     The assistance details the expert's assistance screen gets (ExpertActivity.startAssistance
     copies them into AssistanceData). The ASSISTANCE_STARTED parsers set none of them yet; they
     are not parcelled.
     */
    public String title;
    public String type;
    public boolean recorded;
    public String groupId;
    public String groupName;
    public String locale;
    /** The connection manager's active flag, copied on when the event is dispatched (not parcelled). */
    public boolean active;

    public ErrorInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public ErrorInfo(@NonNull final Parcel in) {
        assistanceId = in.readString();
        customer = in.readInt() != 0;
        // A null callConfig written by writeParcelable reads back as null here, read with
        // StreamQualityPreset's class loader.
        callConfig = in.readParcelable(StreamQualityPreset.class.getClassLoader());
        // A presence int of 0 leaves companyConfig null. Otherwise only code, name and the two
        // flags are read, so the rebuilt config's id and logo stay null.
        if (in.readInt() != 0) {
            companyConfig = new CompanyConfig();
            companyConfig.code = in.readString();
            companyConfig.name = in.readString();
            companyConfig.chatAllowed = in.readInt() != 0;
            companyConfig.queueAllowed = in.readInt() != 0;
        }
        // readValue pairs with writeValue, so a null drawColor stays null instead of becoming 0.
        drawColor = (Integer) in.readValue(Integer.class.getClassLoader());
        // The list's elements are resolved with IceServer's class loader, matching the writeList
        // call in writeToParcel.
        iceServers = in.readArrayList(IceServer.class.getClassLoader());
        microphoneEnabled = in.readInt() != 0;
        receivesMicrophone = in.readInt() != 0;
        restartNegotiation = in.readInt() != 0;
        cameraEnabled = in.readInt() != 0;
        useBackCamera = in.readInt() != 0;
        // operator and username are read in the same order they are written; swapping either side
        // would exchange the two peers.
        operator = in.readParcelable(Peer.class.getClassLoader());
        username = in.readParcelable(Peer.class.getClassLoader());
        appVersion = in.readString();
        deviceModel = in.readString();
        osType = in.readString();
        osVersion = in.readString();
        meeting = in.readInt() != 0;
        host = in.readInt() != 0;
        webClient = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        dest.writeString(assistanceId);
        dest.writeInt(customer ? 1 : 0);
        dest.writeParcelable(callConfig, flags);
        // The 1 or 0 tells the constructor whether the four company fields follow. Writing them
        // without this int would shift every later read.
        dest.writeInt(companyConfig != null ? 1 : 0);
        if (companyConfig != null) {
            dest.writeString(companyConfig.code);
            dest.writeString(companyConfig.name);
            dest.writeInt(companyConfig.chatAllowed ? 1 : 0);
            dest.writeInt(companyConfig.queueAllowed ? 1 : 0);
        }
        dest.writeValue(drawColor);
        dest.writeList(iceServers);
        dest.writeInt(microphoneEnabled ? 1 : 0);
        dest.writeInt(receivesMicrophone ? 1 : 0);
        dest.writeInt(restartNegotiation ? 1 : 0);
        dest.writeInt(cameraEnabled ? 1 : 0);
        dest.writeInt(useBackCamera ? 1 : 0);
        dest.writeParcelable(operator, flags);
        dest.writeParcelable(username, flags);
        dest.writeString(appVersion);
        dest.writeString(deviceModel);
        dest.writeString(osType);
        dest.writeString(osVersion);
        dest.writeInt(meeting ? 1 : 0);
        dest.writeInt(host ? 1 : 0);
        dest.writeInt(webClient ? 1 : 0);
    }

    /**
     * Android rebuilds an ErrorInfo through this Creator, which delegates to the reading
     * constructor; newArray only sizes an empty array.
     */
    public static final Creator<ErrorInfo> CREATOR = new Creator<ErrorInfo>() {
        @Override
        public ErrorInfo createFromParcel(final Parcel in) {
            return new ErrorInfo(in);
        }

        @Override
        public ErrorInfo[] newArray(final int size) {
            return new ErrorInfo[size];
        }
    };
}
