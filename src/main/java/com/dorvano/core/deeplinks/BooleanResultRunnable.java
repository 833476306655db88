/*
 * Completion callback that records a success flag and then finishes an asynchronous operation:
 * mode 0 stores true, any other mode stores false.
 */
package com.dorvano.core.deeplinks;

import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Hook;

@SuppressWarnings("unused")
public final class BooleanResultRunnable implements Runnable {

  public final int mode;
  public final Hook resultHook;
  public final Hook operationHook;

  //region Initializers
  public BooleanResultRunnable(Hook resultHook, Hook operationHook, int mode) {
    this.mode = mode;
    this.resultHook = resultHook;
    this.operationHook = operationHook;
  }
  //endregion

  /**
   * Stores the result and finishes the operation.
   */
  @Override
  public final void run() {
    // Both hooks are read only when run is called, so they must hold their values by then, not at
    // construction.
    switch (mode) {
      case 0: {
        // The flag is written before the operation is finished, so code running after completion
        // already sees it.
        resultHook.b(true);
        AsynchronousBlockOperation.w((AsynchronousBlockOperation)operationHook.a());
      } break;
      default: {
        resultHook.b(false);
        AsynchronousBlockOperation.w((AsynchronousBlockOperation)operationHook.a());
      } break;
    }
  }
}
