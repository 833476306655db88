/*
 * Clears the stored skin by passing null or false for every AppSkin.updateSkin argument, reading
 * the company code first so the log can name it; nothing is logged when there was none.
 */
package com.dorvano.client.application;

import app.callbacks.AppLog;

import com.syvonia.jfkit.data.Blocks;

import java.util.Locale;

public final class AppSkinUninstaller implements Blocks.Block {
  @Override
  public void b() {
    String companyCode = AppSkin.getCompanyCode();
    AppSkin.updateSkin(null, false, null, false, null, null);
    if (companyCode != null) {
      AppLog.info("AppSkin", String.format(Locale.US, "App skin uninstalled. [companyCode = '%s']", new Object[]{companyCode}));
    }

  }
}
