package com.dorvano.client.workflows;

import com.dorvano.roots.BackPressCallback;

import rb.a_2;

/**
 * Helper bound to an instance of {@link WorkflowsActivity}.
 */
public final class WorkflowsActivityHelper extends BackPressCallback
  implements a_2 {

  final WorkflowsActivity activity;

  //region Constructors
  /**
   * Creates a helper class instance for a given {@link WorkflowsActivity}.
   * @param activity An instance of {@link WorkflowsActivity} to be managed.
   */
  public WorkflowsActivityHelper(WorkflowsActivity activity) {
    // The same activity is given to BackPressCallback and kept here, so both refer to one
    // instance.
    super(activity);
    this.activity = activity;
  }
  //endregion
}
