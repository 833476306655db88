/*
 * Abstract base that builds its log tag once, at construction, from the prefix supplied by the
 * subclass.
 */
package com.dorvano.roots;

import app.callbacks.LogTagged;
import app.callbacks.LogTagSupplier;

public abstract class BaseLoggable implements LogTagged {

  private final LogTagSupplier logTag;

  public BaseLoggable() {
    this.logTag = new LogTagSupplier(this.getLogTagPrefix());
  }

  @Override
  public final LogTagSupplier getLogTag() {
    return this.logTag;
  }

  public abstract String getLogTagPrefix();
}
