// Stand-in for React Native's ReactHostImpl (react-android is not served): the members this app calls.
// It follows the activity that shows it and keeps its surfaces, but runs no JavaScript: no React instance
// or context is ever created, so surfaces stay empty and a back press is left to the native side.
package com.facebook.react.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.ReactHost;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** The React host of the new architecture. */
public class ReactHostImpl implements ReactHost {

  private static final String TAG = "ReactHost";

  private final Context context;
  private final ReactHostDelegate delegate;
  private final ComponentFactory componentFactory;
  private final List<ReactSurfaceImpl> attachedSurfaces = new ArrayList<>();
  private WeakReference<Activity> currentActivity = new WeakReference<>(null);
  private DefaultHardwareBackBtnHandler defaultBackButtonImpl;

  public ReactHostImpl(Context context, ReactHostDelegate delegate, ComponentFactory componentFactory) {
    this.context = context;
    this.delegate = delegate;
    this.componentFactory = componentFactory;
  }

  @Override
  public ReactContext getCurrentReactContext() {
    return null;
  }

  final void startSurface(ReactSurfaceImpl surface) {
    Log.d(TAG, "attachSurface");
    synchronized (attachedSurfaces) {
      attachedSurfaces.add(surface);
    }
  }

  final void stopSurface(ReactSurfaceImpl surface) {
    Log.d(TAG, "detachSurface");
    synchronized (attachedSurfaces) {
      attachedSurfaces.remove(surface);
    }
  }

  @Override
  public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
    Log.d(TAG, "onHostResume(activity)");
    this.defaultBackButtonImpl = defaultBackButtonImpl;
    currentActivity = new WeakReference<>(activity);
  }

  @Override
  public void onHostPause(Activity activity) {
    Log.d(TAG, "onHostPause(activity)");
  }

  /** Only the activity that the host holds now ends its lifecycle. */
  @Override
  public void onHostDestroy(Activity activity) {
    Log.d(TAG, "onHostDestroy(activity)");
    if (currentActivity.get() == activity) {
      currentActivity = new WeakReference<>(null);
      defaultBackButtonImpl = null;
    }
  }

  /** Hands the back press to JavaScript; with no instance running, nobody takes it. */
  @Override
  public boolean onBackPressed() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new AssertionError("Expected to run on UI thread!");
    }
    return false;
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    ReactContext reactContext = getCurrentReactContext();
    if (reactContext != null) {
      reactContext.onActivityResult(activity, requestCode, resultCode, data);
    } else {
      Log.w(TAG, "Tried to access onActivityResult while context is not ready");
    }
  }

  @Override
  public void onConfigurationChanged(Context updatedContext) {
  }
}
