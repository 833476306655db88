/*
 * Holds a URL for a WebView to fetch, and carries it through a Parcel tagged with type 2 after
 * WebContent's type int.
 */
package com.dorvano.client.layout.fragments.common;

import android.os.Parcel;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class UrlContent extends WebContent {
    public static final int TYPE_URL = 2;

    public final String url;

    public UrlContent(String url) {
        super(TYPE_URL);
        this.url = url;
    }

    @Override
    public final void loadInto(WebView webView) {
        final String url = this.url;
        // A null or empty URL leaves the WebView unchanged.
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }

    @Override
    public final void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.url);
    }

    /**
     * Reads only the URL, so the leading type int must already have been consumed.
     */
    public UrlContent(@NonNull Parcel source) {
        super(TYPE_URL);
        // A null URL written out reads back as null.
        this.url = source.readString();
    }
}
