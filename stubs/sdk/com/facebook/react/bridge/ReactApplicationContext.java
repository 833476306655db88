// Stand-in for React Native's ReactApplicationContext (react-android is not served): the members this app calls.
package com.facebook.react.bridge;

import android.content.Context;

/** The React context that lives as long as the application. */
public class ReactApplicationContext extends ReactContext {

  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }
}
