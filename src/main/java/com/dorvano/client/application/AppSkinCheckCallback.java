/*
 * Adapts one Hook to both outcomes of the skin update check: on success it logs the returned Date,
 * formatted by IsoDateConverter, and passes the Date to the hook; on failure it logs and passes
 * the Throwable on.
 */
package com.dorvano.client.application;

import app.callbacks.AppLog;
import app.device.IsoDateConverter;

import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

import java.util.Date;
import java.util.Locale;

public final class AppSkinCheckCallback implements Blocks.SuccessBlock, Blocks.FailureBlock {
  public final Hook callback;

  public AppSkinCheckCallback(Hook callback) {
    this.callback = callback;
  }

  @Override
  public void a_4(Object result) {
    Object[] args = new Object[1];
    // A result that is not a Date throws ClassCastException before anything is logged or passed
    // on.
    Date date = (Date) result;
    args[0] = IsoDateConverter.formatUtc(date, true);
    AppLog.info("AppSkin", String.format(Locale.US, "App skin updates availability checked. [lastModifiedDate = '%s']", args));
    this.callback.b(date);
  }

  @Override
  public void i(Throwable error) {
    AppLog.error("AppSkin", "Failed to check app skin updates.");
    this.callback.b(error);
  }
}
