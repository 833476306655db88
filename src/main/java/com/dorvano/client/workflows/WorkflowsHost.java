package com.dorvano.client.workflows;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The native side of the workflows executor that runs in the React host.
 */
public final class WorkflowsHost {

  private WorkflowsHost() {
  }

  /**
   * Native module that the executor reaches as "ExecutorModule", the name WorkflowsPackage and
   * WorkflowsModuleInfoProvider declare.
   */
  public static final class ExecutorModule extends ReactContextBaseJavaModule {

    public ExecutorModule(ReactApplicationContext context) {
      super(context);
    }
  }
}
