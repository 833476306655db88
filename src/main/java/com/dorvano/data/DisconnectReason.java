/*
 * Disconnect causes, each carrying the string used for it on the wire.
 */
package com.dorvano.data;

public enum DisconnectReason {
  KICKED("kick"),
  TIMED_OUT("timeout");

  public final String wireValue;

  DisconnectReason(final String wireValue) {
    this.wireValue = wireValue;
  }
}
