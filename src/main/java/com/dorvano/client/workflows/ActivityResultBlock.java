package com.dorvano.client.workflows;

import android.content.Intent;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.runtime.ReactHostImpl;
import com.syvonia.jfkit.utilities.Utilities;

import ta.f_2;

/**
 * Forwards a stored activity result to the React context once the host value is available.
 */
public final class ActivityResultBlock implements Utilities.IfLetBlock {

  public final WorkflowsActivity activity;
  public final Intent data;
  public final int requestCode;
  public final int resultCode;

  public ActivityResultBlock(WorkflowsActivity activity, int requestCode, int resultCode, Intent data) {
    this.activity = activity;
    this.data = data;
    this.requestCode = requestCode;
    this.resultCode = resultCode;
  }

  @Override
  public final void a_4(Object value) {
    f_2 reactHost = (f_2)value;
    WorkflowsActivity workflowsActivity = this.activity;
    int requestCode = this.requestCode;
    int resultCode = this.resultCode;
    Intent data = this.data;
    ReactHostImpl reactHostImpl = (ReactHostImpl)reactHost;
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("onActivityResult(activity = \"");
    stringBuilder
      .append(workflowsActivity)
      .append("\", requestCode = \"")
      .append(requestCode)
      .append("\", resultCode = \"")
      .append(resultCode)
      .append("\", data = \"")
      .append(data)
      .append("\")");
    // The description is built before the check so it can be passed to h when the context is not
    // ready yet; with a context, the result is handed over unchanged.
    String methodDescription = stringBuilder.toString();
    ReactContext context = reactHostImpl.b();
    if (context != null) {
      context.onActivityResult(workflowsActivity, requestCode, resultCode, data);
    } else {
      reactHostImpl.h(null, methodDescription, "Tried to access onActivityResult while context is not ready");
    } 
  }
}
