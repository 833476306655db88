package com.dorvano.client.workflows;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

import kb.a_2;
import ta.c_2;

/**
 * React package providing the {@link WorkflowsHost.ExecutorModule} module.
 */
public final class WorkflowsPackage extends c_2 {

  @Override
  public final List createViewManagers(ReactApplicationContext context) {
    // This package provides no views, only the native module.
    return Collections.emptyList();
  }

  @Override
  public final a_2 getReactModuleInfoProvider() {
    return new WorkflowsModuleInfoProvider();
  }

  @Override
  public final NativeModule getModule(String name, ReactApplicationContext context) {
    // Any other name yields null. The string must match the name declared by
    // WorkflowsModuleInfoProvider, and name must be non-null.
    if (name.equals("ExecutorModule")) {
      return new WorkflowsHost.ExecutorModule(context);
    }
    else {
      return null;
    }
  }
}
