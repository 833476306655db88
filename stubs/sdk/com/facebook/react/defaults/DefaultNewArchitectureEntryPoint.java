// Stand-in for React Native's DefaultNewArchitectureEntryPoint (react-android is not served): the members this
// app calls. Loading the new architecture means loading React Native's native libraries, which are not here.
package com.facebook.react.defaults;

/** Turns on React Native's new architecture once per process. */
public final class DefaultNewArchitectureEntryPoint {

  private DefaultNewArchitectureEntryPoint() {
  }

  public static void load() {
  }
}
