/*
 * Immutable notice of a disconnect: the DisconnectReason and a silent flag, both fixed at
 * construction and exposed as public fields.
 */
package com.dorvano.data;

import com.dorvano.roots.BaseLoggable;

public final class AssistanceKickedData extends BaseLoggable {

  public final DisconnectReason reason;
  public final boolean silent;

  public AssistanceKickedData(final boolean silent, final DisconnectReason reason) {
    this.reason = reason;
    this.silent = silent;
  }

  @Override
  public final String getLogTagPrefix() {
    return "AssistanceKickedData";
  }
}
