/*
 * Base for content a WebView can show. It is written to a Parcel with an int type tag ahead of
 * each subclass's own fields, and subclasses display it through loadInto.
 */
package com.dorvano.client.layout.fragments.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import creators.ProtocolCreator;

public abstract class WebContent implements Parcelable {
    public static final Creator<WebContent> CREATOR = new ProtocolCreator(24);
    private final int contentType;

    public WebContent(int contentType) {
        this.contentType = contentType;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(this.contentType);
    }

    public abstract void loadInto(WebView webView);
}
