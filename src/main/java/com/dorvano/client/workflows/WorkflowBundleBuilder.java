/*
 * Turns a WorkflowsParameters value into an Android Bundle of launch properties: two flags fixed
 * to true, the token, language, server URL as a string, a nested theme bundle with both colours,
 * and the execution and workflow ids.
 */
package com.dorvano.client.workflows;

import android.net.Uri;
import android.os.Bundle;

import com.syvonia.jfkit.utilities.Utilities;

public final class WorkflowBundleBuilder implements Utilities.IfLetGetBlock {

  @Override
  public final Object a(Object value) {
    // Any value that is not a WorkflowsParameters fails this cast with ClassCastException.
    WorkflowsParameters workflowsParameters = (WorkflowsParameters)value;
    Bundle bundle = new Bundle();
    bundle.putBoolean("isNativeAppEmbedded", true);
    bundle.putBoolean("returnExecutionId", true);
    String jwtToken = workflowsParameters.jwtToken;
    bundle.putString("jwtToken", jwtToken);
    String lang = workflowsParameters.lang;
    bundle.putString("lang", lang);
    Uri serverUrl = workflowsParameters.serverUrl;
    // serverUrl must be non-null, since toString is called on it unconditionally.
    bundle.putString("serverUrl", serverUrl.toString());
    ThemeParameters theme = workflowsParameters.theme;
    Bundle bundleTheme = new Bundle();
    // theme must be non-null as well, because its colour fields are read directly.
    String primaryColor = theme.primaryColor;
    bundleTheme.putString("primaryColor", primaryColor);
    String secondaryColor = theme.secondaryColor;
    bundleTheme.putString("secondaryColor", secondaryColor);
    bundle.putBundle("theme", bundleTheme);
    String executionId = workflowsParameters.executionId;
    bundle.putString("executionId", executionId);
    String workflowId = workflowsParameters.workflowId;
    bundle.putString("workflowId", workflowId);
    return bundle;
  }
}
