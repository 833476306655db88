// Stand-in for React Native's JSBundleLoader (react-android is not served): the members this app calls.
// No JavaScript engine runs here, so a loader loads nothing.
package com.facebook.react.bridge;

import android.content.Context;

/** Loads the JavaScript bundle of a React host. */
public class JSBundleLoader {

  private JSBundleLoader() {
  }

  /** A loader for a bundle in the app's assets, named "assets://file". */
  public static JSBundleLoader createAssetLoader(Context context, String assetUrl, boolean loadSynchronously) {
    return new JSBundleLoader();
  }
}
