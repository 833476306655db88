// Stand-in for React Native's ReactModuleInfoProvider (react-android is not served): the members this app calls.
package com.facebook.react.module.model;

import java.util.Map;

/** The modules of a package, by name. */
public interface ReactModuleInfoProvider {

  Map<String, ReactModuleInfo> getReactModuleInfos();
}
