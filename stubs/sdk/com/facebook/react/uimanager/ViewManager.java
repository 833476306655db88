// Stand-in for React Native's ViewManager (react-android is not served): the members this app calls.
package com.facebook.react.uimanager;

/** Makes the native views of one JavaScript component, which it names. */
public abstract class ViewManager {

  public abstract String getName();
}
