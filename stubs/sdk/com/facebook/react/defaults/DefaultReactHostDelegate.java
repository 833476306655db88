// Stand-in for React Native's DefaultReactHostDelegate (react-android is not served): the members this app calls.
package com.facebook.react.defaults;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.runtime.JSRuntimeFactory;
import com.facebook.react.runtime.ReactHostDelegate;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** What a React host runs: the bundle, its entry module, the packages and the JavaScript runtime. */
public class DefaultReactHostDelegate implements ReactHostDelegate {

  private final String jsMainModulePath;
  private final JSBundleLoader jsBundleLoader;
  private final List<ReactPackage> reactPackages;
  private final JSRuntimeFactory jsRuntimeFactory;
  private final DefaultTurboModuleManagerDelegate.Builder turboModuleManagerDelegateBuilder;
  private final Function1<Exception, Unit> exceptionHandler;

  public DefaultReactHostDelegate(String jsMainModulePath, JSBundleLoader jsBundleLoader,
      List<ReactPackage> reactPackages, JSRuntimeFactory jsRuntimeFactory,
      DefaultTurboModuleManagerDelegate.Builder turboModuleManagerDelegateBuilder,
      Function1<Exception, Unit> exceptionHandler) {
    this.jsMainModulePath = jsMainModulePath;
    this.jsBundleLoader = jsBundleLoader;
    this.reactPackages = reactPackages;
    this.jsRuntimeFactory = jsRuntimeFactory;
    this.turboModuleManagerDelegateBuilder = turboModuleManagerDelegateBuilder;
    this.exceptionHandler = exceptionHandler;
  }
}
