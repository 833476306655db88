/*
 * Shows a message on an activity and is meant to run on its UI thread. Task 0 builds an alert
 * dialog titled with the push-URL error string and an OK button; any other task passes the
 * activity and message to StatusBarModule.b.
 */
package com.dorvano.client.application;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.dorvano.client.glasses.R;
import com.facebook.react.modules.statusbar.StatusBarModule;

public final class UiTaskRunnable implements Runnable {
  public final int task;
  public final Activity activity;
  public final String message;

  public UiTaskRunnable(final Activity activity, final String message, final int task) {
    this.task = task;
    this.activity = activity;
    this.message = message;
  }

  @Override
  public void run() {
    final String message = this.message;

    final int task = this.task;
    final Activity activity = this.activity;
    if (task == 0) {
      // Show the push URL error in a dialog.
      final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
      dialogBuilder.setTitle(R.string.error_push_notification_url_description);
      dialogBuilder.setMessage(message);
      // With a null listener, tapping the button still closes the dialog.
      dialogBuilder.setPositiveButton(R.string.general_ok, null);
      dialogBuilder.create().show();
    } else {
      StatusBarModule.b(activity, message);
    }
  }
}
