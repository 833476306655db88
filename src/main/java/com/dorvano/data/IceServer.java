/*
 * Parcelable description of an ICE server: a URL string, a parsed Uri and a credential, all set
 * through setters after construction. The no-argument constructor starts each field as an empty
 * value. writeToParcel sends url, the Uri text and credential in the order that the Parcel
 * constructor reads them back.
 */
package com.dorvano.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.roots.BaseLoggable;

import java.util.Objects;

public final class IceServer extends BaseLoggable implements Parcelable {

  private String url;
  private Uri uri;
  private String credential;

  public IceServer() {
    url        = "";
    uri        = Uri.EMPTY;
    credential = "";
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final String getLogTagPrefix() {
    return "ICEServer";
  }

  public final String getUrl() {
    return url;
  }

  public final Uri getUri() {
    return uri;
  }

  public final String getCredential() {
    return credential;
  }

  public final void setUrl(String url) {
    this.url = url;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    dest.writeString(url);
    // uri must be non-null here, because toString is called on it directly.
    dest.writeString(uri.toString());
    dest.writeString(credential);
  }

  public final void setUri(Uri uri) {
    this.uri = uri;
  }

  public final void setCredential(String credential) {
    this.credential = credential;
  }

  public static final Parcelable.Creator<IceServer> CREATOR = new ParcelCreator(16);

  public IceServer(final Parcel src) {
    // requireNonNull makes a missing url or credential throw NullPointerException during
    // unparcelling.
    url = Objects.requireNonNull(src.readString());
    uri = Uri.parse(src.readString());
    credential = Objects.requireNonNull(src.readString());
  }
}
