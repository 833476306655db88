// Stand-in for React Native's ReactContextBaseJavaModule (react-android is not served): the members this app calls.
package com.facebook.react.bridge;

/** A native module bound to the React application context that created it. */
public abstract class ReactContextBaseJavaModule implements NativeModule {

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
  }
}
