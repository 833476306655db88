package com.dorvano.client.application;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
  public final int task;

  public DialogClickListener(final int task) {
    this.task = task;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Nothing to do besides letting the dialog close.
  }
}
