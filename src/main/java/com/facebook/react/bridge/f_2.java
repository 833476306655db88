/*
 * Wraps a ReadableNativeMap as a callback, and get picks one of three static helpers by the
 * selector.
 */
package com.facebook.react.bridge;

public final class f_2 implements function.ARTrackingCallback {

  public final int a; // switched field of the supplier lambda expression

  public final ReadableNativeMap b;

  public f_2(ReadableNativeMap map, int i) {
    this.a = i;
    this.b = map;
  }

  @Override
  public final Object get() {
    // 0 calls c, 1 calls d, and any other value calls e.
    switch (this.a) {
      case 0:
        return ReadableNativeMap.c(this.b);
      case 1:
        return ReadableNativeMap.d(this.b);
      default:
        return ReadableNativeMap.e(this.b);
    }
  }
}
