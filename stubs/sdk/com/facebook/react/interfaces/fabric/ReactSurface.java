// Stand-in for React Native's ReactSurface (react-android is not served): the members this app calls.
package com.facebook.react.interfaces.fabric;

import android.view.ViewGroup;

/** A JavaScript component shown in a native view. */
public interface ReactSurface {

  ViewGroup getView();

  void start();

  void stop();
}
