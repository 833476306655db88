/*
 * Registers the workflows native module with React Native: it offers no view managers, describes
 * the module through WorkflowsModuleInfoProvider, and builds an ExecutorModule when asked for that
 * name.
 */
package com.dorvano.client.workflows;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.Collections;
import java.util.List;

/**
 * React package providing the {@link WorkflowsHost.ExecutorModule} module.
 */
public final class WorkflowsPackage extends BaseReactPackage {

  @Override
  public final List createViewManagers(ReactApplicationContext context) {
    return Collections.emptyList();
  }

  @Override
  public final ReactModuleInfoProvider getReactModuleInfoProvider() {
    return new WorkflowsModuleInfoProvider();
  }

  @Override
  public final NativeModule getModule(String name, ReactApplicationContext context) {
    // The comparison is exact and case-sensitive; any other name returns null, meaning this
    // package supplies no module under it.
    if (name.equals("ExecutorModule")) {
      return new WorkflowsHost.ExecutorModule(context);
    }
    else {
      return null;
    }
  }
}
