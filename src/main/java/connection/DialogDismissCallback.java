package connection;

import android.app.AlertDialog;
import android.app.Dialog;

import util.BaseTask;

/** Clears the pending resolution of the session and dismisses the dialog if it is showing. */
public final class DialogDismissCallback extends BaseTask {

  public final PersistenceTarget helper;

  public final AlertDialog dialog;

  public DialogDismissCallback(PersistenceTarget helper, AlertDialog dialog) {
    this.helper = helper;
    this.dialog = dialog;
  }

  @Override
  public final void run() {
    // The pending failure is cleared before the resolution, and the dialog is dismissed only while
    // showing, so running this twice is harmless.
    Session session = (Session) helper.session;
    session.failedConnection.set(null);
    session.clearResolution();
    Dialog d = dialog;
    if (d.isShowing()) {
      d.dismiss();
    }
  }
}
