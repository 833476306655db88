/*
 * Describes to React Native the single native module, ExecutorModule, and the class that
 * implements it.
 */
package com.dorvano.client.workflows;

import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Native module declarative information provider.
 */
public final class WorkflowsModuleInfoProvider implements ReactModuleInfoProvider {

  @Override
  public final Map<String, ReactModuleInfo> getReactModuleInfos() {
    Map<String, ReactModuleInfo> map = new HashMap<>();
    map.put("ExecutorModule", moduleInfo());
    return map;
  }

  private ReactModuleInfo moduleInfo(){
    // This name must match the one WorkflowsPackage.getModule compares against, or a lookup under
    // this name gets null.
    return new ReactModuleInfo("ExecutorModule", WorkflowsHost.ExecutorModule.class.getName(), false, false, false, false);
  }
}
