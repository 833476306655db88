package com.dorvano.client.generated.callback;

import android.view.View;

// Helper class generated for producing a View.OnClickListener.
public final class ViewClickListener implements View.OnClickListener {

  final ViewClickCallback callback;

  /**
   * Passed unchanged as listenerIndex, so one callback can tell its listeners apart.
   */
  final int position;

  public ViewClickListener(ViewClickCallback callback, int position) {
    this.callback = callback;
    this.position = position;
  }

  /**
   * Calls the specified callback from the overridden click listener method.
   * @param view The View that was clicked and supplied by the caller.
   */
  @Override
  public final void onClick(View view) {
    // Every click is forwarded, with no null check on the callback.
    callback.onViewClicked(view, position);
  }
}
