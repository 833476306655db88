// Stand-in for React Native's JSBundleLoader (react-android is not served): the members this app calls.
// No JavaScript engine runs here, so a loader only names its bundle.
package com.facebook.react.bridge;

import android.content.Context;

/** Names where the JavaScript bundle of a React host comes from. */
public class JSBundleLoader {

  private final String sourceUrl;

  private JSBundleLoader(String sourceUrl) {
    this.sourceUrl = sourceUrl;
  }

  /** A loader for a bundle in the app's assets, named "assets://file". */
  public static JSBundleLoader createAssetLoader(Context context, String assetUrl, boolean loadSynchronously) {
    return new JSBundleLoader(assetUrl);
  }

  public final String getSourceUrl() {
    return sourceUrl;
  }
}
