// Stand-in for React Native's DefaultTurboModuleManagerDelegate (react-android is not served): the members this app calls.
package com.facebook.react.defaults;

/** Finds the native modules of a React host in its packages. */
public class DefaultTurboModuleManagerDelegate {

  /** Builds the delegate once the host's packages are known. */
  public static class Builder {
  }
}
