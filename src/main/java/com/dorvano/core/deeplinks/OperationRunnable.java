/*
 * Finishes the asynchronous operation held in operationHook when run; every mode, including
 * unknown ones, makes the same call.
 */
package com.dorvano.core.deeplinks;

import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Hook;

@SuppressWarnings("unused")
public final class OperationRunnable implements Runnable {

  public final int mode;
  public final Hook operationHook;

  //region Initializers
  public OperationRunnable(Hook operationHook, int mode) {
    this.mode = mode;
    this.operationHook = operationHook;
  }
  //endregion

  /**
   * Finishes the operation.
   */
  @Override
  public final void run() {
    switch (mode) {
      // The hook is read when run is called, not at construction, so it must hold the operation by
      // the time this runnable is executed.
      case 0: AsynchronousBlockOperation.w((AsynchronousBlockOperation)operationHook.a()); break;
      case 1: AsynchronousBlockOperation.w((AsynchronousBlockOperation)operationHook.a()); break;
      case 2: AsynchronousBlockOperation.w((AsynchronousBlockOperation)operationHook.a()); break;
      default: AsynchronousBlockOperation.w((AsynchronousBlockOperation)operationHook.a()); break;
    }
  }
}
