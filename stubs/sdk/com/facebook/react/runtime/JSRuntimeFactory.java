// Stand-in for React Native's JSRuntimeFactory (react-android is not served): the members this app calls.
package com.facebook.react.runtime;

/** Makes the JavaScript runtime of a React host. */
public abstract class JSRuntimeFactory {
}
