// Stand-in for React Native's ReactHost (react-android is not served): the members this app calls.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/** The host of a React Native instance, driven by the lifecycle of the activity that shows it. */
public interface ReactHost {

  ReactContext getCurrentReactContext();

  void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl);

  void onHostPause(Activity activity);

  void onHostDestroy(Activity activity);

  boolean onBackPressed();

  void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

  void onConfigurationChanged(Context updatedContext);
}
