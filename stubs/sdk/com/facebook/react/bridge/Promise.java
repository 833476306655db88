// Stand-in for React Native's Promise (react-android is not served): the members this app calls.
package com.facebook.react.bridge;

/** The answer a native module gives to a JavaScript call. */
public interface Promise {

  void resolve(Object value);

  void reject(Throwable throwable);
}
