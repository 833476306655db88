/*
 * Base class for parcelable protocol messages that carry a JSON payload. It provides equality and
 * hashing based on the payload and parcels the payload as its JSON text. Subclasses write their
 * own fields after calling the parent, and their Parcel constructors must call super first so the
 * payload is read from the same position.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.roots.BaseLoggable;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProtocolMessage extends BaseLoggable implements Parcelable {

  public final JSONObject payload;

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object obj) {
    if(obj instanceof ProtocolMessage == false) {
      return  false;
    }
    if(this == obj) {
      return true;
    }
    final ProtocolMessage other = (ProtocolMessage) obj;
    return Objects.equals(payload, other.payload);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(payload);
  }

  public ProtocolMessage(JSONObject payload) {
    this.payload = payload;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // payload must be non-null here, because toString is called on it directly.
    dest.writeString(payload.toString());
  }

  public ProtocolMessage(final Parcel src) {
    final String payload_string = src.readString();
    JSONObject payload_to_set;
    // A missing or unparsable payload string gives an empty JSONObject instead of failing, so the
    // subclass fields that follow can still be read.
    if(payload_string == null) {
      payload_to_set = new JSONObject();
    } else {
      JSONObject converted_object;
      try {
        converted_object = new JSONObject(payload_string);
      } catch(JSONException exception) {
        converted_object = new JSONObject();
      }
      payload_to_set = converted_object;
    }
    payload = payload_to_set;
  }
}
