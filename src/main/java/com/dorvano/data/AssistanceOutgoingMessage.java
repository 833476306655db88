/*
 * Assistance protocol message that carries a request id next to the JSON payload kept by
 * ProtocolMessage. writeToParcel lets the parent write the payload first and then appends
 * requestId, and the Parcel constructor reads them back in that same order through super. Equality
 * checks the payload through the parent and then requestId, and hashCode adds the two hashes
 * together.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import creators.ProtocolCreator;

import java.util.Objects;

import org.json.JSONObject;

public final class AssistanceOutgoingMessage extends ProtocolMessage {

  public final String requestId;

  @Override
  public final boolean equals(Object obj) {
    if(obj instanceof AssistanceOutgoingMessage == false || !super.equals(obj)) {
      return  false;
    }
    if(this == obj) {
      return true;
    }
    final AssistanceOutgoingMessage other = (AssistanceOutgoingMessage) obj;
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

  public AssistanceOutgoingMessage(String requestId, JSONObject payload) {
    super(payload);
    this.requestId = requestId;
  }

  @Override
  public final String getLogTagPrefix() {
    return "AssistanceOutgoingProtocolMessage";
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(requestId);
  }

  public static final Parcelable.Creator<AssistanceOutgoingMessage> CREATOR = new ProtocolCreator(28);

  public AssistanceOutgoingMessage(final Parcel src) {
    super(src);
    String temp = src.readString();
    // A request id that was parcelled as null comes back as an empty string.
    requestId = temp == null ? "" : temp;
  }

}
