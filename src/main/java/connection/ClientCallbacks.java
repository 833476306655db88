/*
 * Relays connection events for one Api client to a ClientConnectionHelper. The helper field must
 * be set before any event arrives, and the helper's constructor does this. Connect and suspend
 * events go to helper methods that take the helper's lock themselves. A failure is handed to the
 * helper's current state under that same lock, together with this client's key and its autoManage
 * flag.
 */
package connection;

import android.os.Bundle;

import availability.ConnectionResult;

import api.Api;
import api.ConnectionCallbacks;
import api.OnConnectionFailedListener;

import base.ObjectsUtil;

@SuppressWarnings("ALL")
public final class ClientCallbacks implements ConnectionCallbacks, OnConnectionFailedListener {
  public final boolean autoManage;

  /**
   * Set by the ClientConnectionHelper constructor; each callback fails its checkState if it is
   * still null.
   */
  public ClientConnectionHelper helper;

  public final Api clientKey;

  public ClientCallbacks(Api clientKey, boolean autoManage) {
    this.clientKey = clientKey;
    this.autoManage = autoManage;
  }

  @Override
  public final void onConnected(Bundle connectionHint) {
    ObjectsUtil.checkState(helper, "Callbacks must be attached to a ClientConnectionHelper instance before connecting the client.");
    helper.onConnected(connectionHint);
  }

  @Override
  public final void onConnectionFailed(ConnectionResult result) {
    Api clientKey = this.clientKey;
    boolean autoManage = this.autoManage;
    ObjectsUtil.checkState(helper, "Callbacks must be attached to a ClientConnectionHelper instance before connecting the client.");
    ClientConnectionHelper helper = this.helper;
    // Holding the helper's lock keeps this state update from running at the same time as
    // onConnected or onConnectionSuspended, which lock the same Lock inside the helper.
    helper.lock.lock();
    try {
      helper.state.onFailure(result, clientKey, autoManage);
    } finally {
      helper.lock.unlock();
    }
  }

  @Override
  public final void onConnectionSuspended(int cause) {
    ObjectsUtil.checkState(helper, "Callbacks must be attached to a ClientConnectionHelper instance before connecting the client.");
    helper.onConnectionSuspended(cause);
  }
}
