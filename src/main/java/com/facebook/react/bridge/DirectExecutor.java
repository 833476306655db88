package com.facebook.react.bridge;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {

  public final int a; // switched field of Executor implementation

  private final void a(Runnable command) {}

  public DirectExecutor(int i) {
    a = i;
  }

  @Override
  public final void execute(Runnable command) {
    // 1 runs the command on the calling thread, and other values drop it.
    switch (this.a) {
      case 1:
        command.run();
        return;
      default:
        return;
      // Value 0 handed the command to React Native's inspector, which React Native does itself.
    }
  }
}
