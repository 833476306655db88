// Stand-in for React Native's ReactContext (react-android is not served): the members this app calls.
// No JavaScript instance runs here, so no native module is loaded into a context.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

/** The context of a running React instance. */
public class ReactContext extends ContextWrapper {

  public ReactContext(Context base) {
    super(base);
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
  }
}
