package com.dorvano.client.generated.callback;

import android.view.View;

// Callback interface generated for producing a View.OnClickListener.
public interface ViewClickCallback {

  /**
   * Called when the View is clicked.
   */
  void onViewClicked(View view, int listenerIndex);

}
