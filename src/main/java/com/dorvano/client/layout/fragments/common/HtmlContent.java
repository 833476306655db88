/*
 * Holds an HTML string that a WebView renders directly instead of fetching, and carries it through
 * a Parcel as UTF-8 text/html tagged with type 1.
 */
package com.dorvano.client.layout.fragments.common;

import android.os.Parcel;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class HtmlContent extends WebContent {
    public static final int TYPE_HTML = 1;

    public final String encoding;
    public final String html;
    public final String mimeType;

    public HtmlContent(String html) {
        super(TYPE_HTML);
        this.encoding = "UTF-8";
        this.html = html;
        this.mimeType = "text/html";
    }

    @Override
    public final void loadInto(WebView webView) {
        final String html = this.html;
        // A null or empty body leaves the WebView unchanged.
        if (!TextUtils.isEmpty(html))
            webView.loadDataWithBaseURL(null, html, this.mimeType, this.encoding, null);
    }

    @Override
    public final void writeToParcel(@NonNull Parcel dest, int flags) {
        // WebContent's type int goes first, then the three strings in the exact order the Parcel
        // constructor reads them back.
        super.writeToParcel(dest, flags);
        dest.writeString(this.encoding);
        dest.writeString(this.html);
        dest.writeString(this.mimeType);
    }

    /**
     * Reads only the three strings, so the leading type int must already have been consumed before
     * this runs; a null string in the parcel makes requireNonNull throw.
     */
    public HtmlContent(@NonNull Parcel source) {
        super(TYPE_HTML);
        this.encoding = Objects.requireNonNull(source.readString());
        this.html = Objects.requireNonNull(source.readString());
        this.mimeType = Objects.requireNonNull(source.readString());
    }
}
