/*
 * Wraps an OverScroller built from a context, which FlingAnimation drives through the overScroller
 * field.
 */
package com.dorvano.client.layout;

import android.content.Context;
import android.widget.OverScroller;
import android.widget.Scroller;

public final class FlingScroller {

  Scroller scroller;
  final OverScroller overScroller;

  public FlingScroller(Context context) {
    overScroller = new OverScroller(context);
  }
}
