/*
 * Wraps a ReadableNativeArray as a callback whose get result depends on a selector fixed at
 * construction.
 */
package com.facebook.react.bridge;

public final class e_2 implements function.ARTrackingCallback {

  public final int a; // switched field of the supplier lambda expression

  public final ReadableNativeArray b;

  public e_2(int i, ReadableNativeArray array) {
    this.a = i;
    this.b = array;
  }

  @Override
  public final Object get() {
    // Selector 0 calls c, and any other value calls d.
    switch (this.a) {
      case 0:
        return ReadableNativeArray.c(this.b);
      default:
        return ReadableNativeArray.d(this.b);
    }
  }
}
