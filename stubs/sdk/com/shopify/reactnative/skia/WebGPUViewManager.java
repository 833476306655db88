// Stand-in for a view manager of a React Native library that the workflows host loads (the library is not served;
// it needs React Native, whose JS host is a stand-in too). No JavaScript runs, so it makes no views.
package com.shopify.reactnative.skia;

import com.facebook.react.uimanager.ViewManager;

public final class WebGPUViewManager extends ViewManager {
}
