// Stand-in for React Native's ReactHostDelegate (react-android is not served): the members this app calls.
package com.facebook.react.runtime;

/** What a React host runs, and who hears of its errors. */
public interface ReactHostDelegate {

  void handleInstanceException(Exception error);
}
