/*
 * Assistance protocol message that pairs the JSON payload held by ProtocolMessage with a request
 * id. The parent parcels the payload and this class writes requestId after it, so the Parcel
 * constructor calls super before reading requestId to keep the same order. Two messages are equal
 * only when both payload and requestId match, and the hash is the sum of those two hashes, which
 * keeps it consistent with equals.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import creators.ProtocolCreator;

import java.util.Objects;

import org.json.JSONObject;

public final class AssistanceIncomingMessage extends ProtocolMessage {

  public final String requestId;

  @Override
  public final boolean equals(Object obj) {
    if(obj instanceof AssistanceIncomingMessage == false || !super.equals(obj)) {
      return  false;
    }
    if(this == obj) {
      return true;
    }
    final AssistanceIncomingMessage other = (AssistanceIncomingMessage) obj;
    boolean return_value;
    return_value = Objects.equals(requestId, other.requestId);
    return return_value;
  }

  @Override
  public final int hashCode() {
    int return_value = Objects.hashCode(payload);
    return_value += Objects.hashCode(requestId);
    return return_value;
  }

  public AssistanceIncomingMessage(String requestId, JSONObject payload) {
    super(payload);
    this.requestId = requestId;
  }

  @Override
  public final String getLogTagPrefix() {
    return "AssistanceIncomingProtocolMessage";
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(requestId);
  }

  public static final Parcelable.Creator<AssistanceIncomingMessage> CREATOR = new ProtocolCreator(27);

  public AssistanceIncomingMessage(final Parcel src) {
    super(src);
    String temp = src.readString();
    // A null requestId read back from the Parcel is stored as an empty string instead.
    requestId = temp == null ? "" : temp;
  }
}
