// Stand-in for React Native's BaseReactPackage (react-android is not served): the members this app calls.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A package whose modules are declared by a ReactModuleInfoProvider and created by name. */
public abstract class BaseReactPackage implements ReactPackage {

  public abstract NativeModule getModule(String name, ReactApplicationContext reactContext);

  public abstract ReactModuleInfoProvider getReactModuleInfoProvider();

  /** Creates every module that the info provider declares. */
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();
    for (String name : getReactModuleInfoProvider().getReactModuleInfos().keySet()) {
      NativeModule module = getModule(name, reactContext);
      if (module != null) {
        modules.add(module);
      }
    }
    return modules;
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
