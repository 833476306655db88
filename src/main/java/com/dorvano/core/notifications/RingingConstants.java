/*
 * Holds the prefixes for ringing-notification names: actions look like packagePrefix plus
 * ".action.answer", extras like packagePrefix plus ".extra.channel_id".
 */
package com.dorvano.core.notifications;

import com.dorvano.roots.BaseApplication;

public abstract class RingingConstants {
  static final String packagePrefix;
  static final String actionPrefix;
  static final String extraPrefix;

  static {
    BaseApplication.getInstance();
    packagePrefix = "com.dorvano.client.glasses.ringing_notifications";
    actionPrefix = packagePrefix + ".action";
    extraPrefix = packagePrefix + ".extra";
  }
}
