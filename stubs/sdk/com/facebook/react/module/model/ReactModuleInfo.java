// Stand-in for React Native's ReactModuleInfo (react-android is not served): the members this app calls.
package com.facebook.react.module.model;

/** What a package declares about one of its native modules. */
public class ReactModuleInfo {

  public ReactModuleInfo(String name, String className, boolean canOverrideExistingModule,
      boolean needsEagerInit, boolean isCxxModule, boolean isTurboModule) {
  }
}
