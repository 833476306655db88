/*
 * Pairs a non-null ConnectionResult with the id of the client whose connection failed.
 */
package connection;

import availability.ConnectionResult;

import base.ObjectsUtil;

public final class FailedConnection {

  public final ConnectionResult result;

  public final int clientId;

  public FailedConnection(ConnectionResult result, int clientId) {
    ObjectsUtil.checkNotNull(result);
    this.result = result;
    this.clientId = clientId;
  }
}
