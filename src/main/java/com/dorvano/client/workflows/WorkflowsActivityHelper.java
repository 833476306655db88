package com.dorvano.client.workflows;

import com.dorvano.roots.BackPressCallback;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * Helper bound to an instance of {@link WorkflowsActivity}.
 */
public final class WorkflowsActivityHelper extends BackPressCallback
  implements DefaultHardwareBackBtnHandler {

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

  /** The back press that the React side did not take leaves the activity. */
  @Override
  public void invokeDefaultOnBackPressed() {
    goBack();
  }
}
