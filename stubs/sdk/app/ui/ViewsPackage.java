// Stand-in for a React Native library package that the workflows host loads (the library is not served; it needs
// React Native, whose JS host is a stand-in too). No JavaScript runs, so it provides no modules and no views.
package app.ui;

import stubs.react.NoJavaScriptPackage;

public final class ViewsPackage extends NoJavaScriptPackage {

  /** Which of the merged libraries this package stands for. */
  public final int variant;

  public ViewsPackage(int variant) {
    this.variant = variant;
  }
}
