// Stand-in for React Native's NativeModule (react-android is not served): the members this app calls.
package com.facebook.react.bridge;

/** A native module that JavaScript reaches by its name. */
public interface NativeModule {
}
