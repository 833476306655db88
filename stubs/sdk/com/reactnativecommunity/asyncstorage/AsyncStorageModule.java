// Stand-in for the native module of a React Native library that the workflows host loads (the library is not
// served; it needs React Native, whose JS host is a stand-in too). No JavaScript runs, so nothing calls into it.
package com.reactnativecommunity.asyncstorage;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public final class AsyncStorageModule extends ReactContextBaseJavaModule {

  public AsyncStorageModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }
}
