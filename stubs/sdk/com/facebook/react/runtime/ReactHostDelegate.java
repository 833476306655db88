// Stand-in for React Native's ReactHostDelegate (react-android is not served): the members this app calls.
package com.facebook.react.runtime;

/** What a React host runs: its bundle, packages and JavaScript runtime. */
public interface ReactHostDelegate {
}
