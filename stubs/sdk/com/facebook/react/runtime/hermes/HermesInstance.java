// Stand-in for React Native's HermesInstance (react-android is not served): the members this app calls.
// Hermes is a native JavaScript engine; none runs here.
package com.facebook.react.runtime.hermes;

import com.facebook.react.runtime.JSRuntimeFactory;

/** The Hermes JavaScript runtime. */
public class HermesInstance extends JSRuntimeFactory {

  public HermesInstance(boolean allocInOldGenBeforeTTI) {
  }
}
