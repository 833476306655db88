/*
 * Abstract Android application base that keeps a static weak reference to the most recently
 * constructed instance, so static accessors can reach the application context, package name and AR
 * settings without a Context argument. Subclasses supply setup and teardown hooks, a debug flag,
 * and the five component groups. The context and package-name accessors all go through
 * getInstance, which throws when no instance is reachable.
 */
package com.dorvano.roots;

import android.app.Application;
import android.content.Context;

import app.callbacks.LogTagged;
import app.callbacks.LogTagSupplier;

import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public abstract class BaseApplication extends Application implements LogTagged {

  /**
   * Weak, so this field alone does not keep the application alive; every constructor call
   * overwrites it, so the last instance constructed wins.
   */
  private static WeakReference<BaseApplication> instance;
  private final LogTagSupplier logTag;

  public BaseApplication() {
    this.logTag = new LogTagSupplier("AppDelegate");
    instance = new WeakReference<>(this);
  }

  public static Context getAppContext() {
    return BaseApplication.getInstance().getApplicationContext();
  }

  public static Context getContext() {
    return getAppContext();
  }

  /**
   * The package name of the shared app instance.
   */
  public static String getApplicationId() {
    return getAppContext().getPackageName();
  }

  /**
   * The app's AR settings.
   */
  public static ArSettings getArSettings() {
    return ArSettings.INSTANCE;
  }

  // Get shared instance of the app.
  public static synchronized BaseApplication getInstance() {
    // A null result from this lookup becomes a NullPointerException, so getAppContext, getContext
    // and getApplicationId all fail fast when no instance is reachable.
    final BaseApplication app =
            Utilities.p(BaseApplication.instance);
    if (app != null) {
      return app;
    } else {
      throw new NullPointerException("Missing the shared app instance.");
    }
  }

  public abstract void setUp();

  public abstract void tearDown();

  public abstract boolean isDebugBuild();

  public abstract PlatformComponents getPlatformComponents();

  public abstract DataComponents getDataComponents();

  public abstract NetworkComponents getNetworkComponents();

  public abstract StorageComponents getStorageComponents();

  public abstract AnalyticsComponents getAnalyticsComponents();

  @Override
  public final LogTagSupplier getLogTag() {
    return this.logTag;
  }
}
