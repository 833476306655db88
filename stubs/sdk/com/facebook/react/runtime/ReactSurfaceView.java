// Stand-in for React Native's ReactSurfaceView (react-android is not served): the members this app calls.
// No JavaScript runs here, so the root view stays empty.
package com.facebook.react.runtime;

import android.content.Context;
import android.widget.FrameLayout;

/** The root view of a React surface. */
public class ReactSurfaceView extends FrameLayout {

  public ReactSurfaceView(Context context, ReactSurfaceImpl surface) {
    super(context);
  }

  public void setShouldLogContentAppeared(boolean shouldLogContentAppeared) {
  }
}
