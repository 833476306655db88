// Stand-in for React Native's ReactNativeHost (react-android is not served): the members this app calls.
package com.facebook.react;

import android.app.Application;

/** The React Native setup of an application. */
public class ReactNativeHost {

  protected ReactNativeHost(Application application) {
  }
}
