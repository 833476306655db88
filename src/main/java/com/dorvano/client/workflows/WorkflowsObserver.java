package com.dorvano.client.workflows;

import com.syvonia.jfkit.utilities.BaseObserver;

@SuppressWarnings("unused")
public abstract class WorkflowsObserver extends BaseObserver {

  //region Initializers
  /**
   * Initializes the observer.
   */
  protected WorkflowsObserver() {
    // Nothing is supplied to the BaseObserver constructor.
    super(null);
  }
  //endregion
}
