// Stand-in for React Native's ViewManager (react-android is not served): the members this app calls.
package com.facebook.react.uimanager;

/** Makes the native views of one JavaScript component. */
public abstract class ViewManager {
}
