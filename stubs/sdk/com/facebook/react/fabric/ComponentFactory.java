// Stand-in for React Native's ComponentFactory (react-android is not served): the members this app calls.
// The native component registry is not loaded here, so the factory holds nothing.
package com.facebook.react.fabric;

/** The registry of the native components that a React host renders. */
public class ComponentFactory {
}
