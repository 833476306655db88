/*
 * Base for deep links wrapping a Uri, offering a query lookup that tries several parameter names
 * in order and a toString tagged with the concrete class.
 */
package com.dorvano.core.deeplinks;

import android.net.Uri;
import android.text.TextUtils;

import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.data.Strings;

import app.callbacks.AppLog;

public abstract class DeepLink extends BaseLoggable {

  public final Uri uri;

  public DeepLink(Uri uri) {
    this.uri = uri;
  }

  public final String getQueryParameter(String... names) {

    for (String name : names) {
      String result = uri.getQueryParameter(name);
      // Empty values are skipped like missing ones: with c="" and company=X,
      // getQueryParameter("c", "company") returns X; null means no name had a value.
      if (!TextUtils.isEmpty(result)) return result;
    }

    return null;
  }

  @Override
  public final String toString() {
    return Strings.c(AppLog.tagOf(this), description -> description.p("uri", this.uri));
  }
}
