// Stand-in for React Native's DefaultHardwareBackBtnHandler (react-android is not served): the members this app calls.
package com.facebook.react.modules.core;

/** Runs the back action that JavaScript left to the native side. */
public interface DefaultHardwareBackBtnHandler {

  void invokeDefaultOnBackPressed();
}
