// Stand-in for React Native's DefaultComponentsRegistry (react-android is not served): the members this app calls.
// The default components live in React Native's native library, which is not loaded here.
package com.facebook.react.defaults;

import com.facebook.react.fabric.ComponentFactory;

/** Registers React Native's default components in a component factory. */
public final class DefaultComponentsRegistry {

  private DefaultComponentsRegistry() {
  }

  public static void register(ComponentFactory componentFactory) {
  }
}
