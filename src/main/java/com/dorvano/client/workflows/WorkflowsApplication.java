/*
 * Keeps one process-wide ReactNativeHost, created on the first request.
 */
package com.dorvano.client.workflows;

import android.app.Application;

import com.facebook.react.ReactNativeHost;

/**
 * Provides a lazily created shared instance.
 */
public final class WorkflowsApplication extends ReactNativeHost {

  private static WorkflowsApplication instance;

  public WorkflowsApplication(Application application) {
    super(application);

  }

  /**
   * Synchronized so that concurrent first calls build only one host; later calls ignore their
   * application argument and return the first instance.
   */
  public static synchronized WorkflowsApplication getInstance(final Application application) {
    if (instance == null) {
      instance = new WorkflowsApplication(application);
    }
    return instance;
  }
}
