package com.facebook.react.bridge;

import java.util.concurrent.Executor;

public final class d_2 implements Executor {

  public final int a; // switched field of Executor implementation

  private final void a(Runnable command) {}

  public d_2(int i) {
    a = i;
  }

  @Override
  public final void execute(Runnable command) {
    // 0 hands the command to ReactInstanceManagerInspectorTarget.a, 1 runs it on the calling
    // thread, and other values drop it.
    switch (this.a) {
      case 0:
        ReactInstanceManagerInspectorTarget.a(command);
        return;
      case 1:
        command.run();
        return;
      default:
        return;
    }
  }
}
