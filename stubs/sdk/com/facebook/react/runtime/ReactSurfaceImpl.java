// Stand-in for React Native's ReactSurfaceImpl (react-android is not served): the members this app calls.
package com.facebook.react.runtime;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.facebook.react.ReactHost;
import com.facebook.react.interfaces.fabric.ReactSurface;

import java.util.concurrent.atomic.AtomicReference;

/** A JavaScript component (by module name, with its launch options) shown in a ReactSurfaceView of a host. */
public class ReactSurfaceImpl implements ReactSurface {

  private final AtomicReference<ReactSurfaceView> viewReference = new AtomicReference<>(null);
  private final AtomicReference<ReactHostImpl> hostReference = new AtomicReference<>(null);
  private final String moduleName;
  private final Bundle initialProps;
  private Context context;

  public ReactSurfaceImpl(Context context, String moduleName, Bundle initialProps) {
    this.context = context;
    this.moduleName = moduleName;
    this.initialProps = initialProps;
  }

  public void attachView(ReactSurfaceView view) {
    if (!viewReference.compareAndSet(null, view)) {
      throw new IllegalStateException("Trying to call ReactSurface.attachView(), but the view is already attached.");
    }
    context = view.getContext();
  }

  public void attach(ReactHost host) {
    if (!(host instanceof ReactHostImpl)) {
      throw new IllegalArgumentException("ReactSurfaceImpl.attach can only attach to ReactHostImpl.");
    }
    if (!hostReference.compareAndSet(null, (ReactHostImpl) host)) {
      throw new IllegalStateException("This surface is already attached to a host!");
    }
  }

  @Override
  public ViewGroup getView() {
    return viewReference.get();
  }

  @Override
  public void start() {
    if (viewReference.get() == null) {
      throw new IllegalStateException("Trying to call ReactSurface.start(), but view is not created.");
    }
    ReactHostImpl host = hostReference.get();
    if (host == null) {
      throw new IllegalStateException("Trying to call ReactSurface.start(), but no ReactHost is attached.");
    }
    // The stub host only records the surface in its list and runs no JavaScript, so nothing is
    // ever rendered into the view, unlike React Native, where starting a surface renders its
    // component.
    host.startSurface(this);
  }

  @Override
  public void stop() {
    ReactHostImpl host = hostReference.get();
    if (host == null) {
      throw new IllegalStateException("Trying to call ReactSurface.stop(), but no ReactHost is attached.");
    }
    host.stopSurface(this);
  }
}
