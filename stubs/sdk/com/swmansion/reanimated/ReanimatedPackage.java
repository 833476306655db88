// Stand-in for a React Native library package that the workflows host loads (the library is not served; it needs
// React Native, whose JS host is a stand-in too). No JavaScript runs, so it provides no modules and no views.
package com.swmansion.reanimated;

import stubs.react.NoJavaScriptPackage;

public final class ReanimatedPackage extends NoJavaScriptPackage {
}
