package com.dorvano.client.workflows;

import android.content.Intent;

import com.facebook.react.ReactHost;
import com.syvonia.jfkit.utilities.Utilities;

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
    // The host hands the result to its React context, or logs that the context is not ready yet.
    ReactHost reactHost = (ReactHost)value;
    reactHost.onActivityResult(this.activity, this.requestCode, this.resultCode, this.data);
  }
}
