/*
 * Lets a Closeable be registered as a lifecycle observer so that close runs on ON_DESTROY; close
 * here declares no checked exception.
 */
package media.loader;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import api.LifecycleHost;

import java.io.Closeable;

public interface LifecycleCloseable extends Closeable, LifecycleObserver, LifecycleHost
{
   @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
   @Override
   void close();
}
