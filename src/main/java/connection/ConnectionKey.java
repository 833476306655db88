/*
 * Composite key of an Api, its options and a tag. Equality compares all three with
 * ObjectsUtil.equal, and the hash is computed once from the same three values.
 */
package connection;

import api.Api;
import api.ApiOptions;

import base.ObjectsUtil;

import java.util.Arrays;

public final class ConnectionKey {

  public final Api clientKey;

  public final ApiOptions api;

  public final String tag;

  public final int hash;

  public ConnectionKey(Api clientKey, ApiOptions api, String tag) {
    this.clientKey = clientKey;
    this.api = api;
    this.tag = tag;
    // Stays consistent with equals only while the three components keep their own hashes
    // unchanged.
    this.hash = Arrays.hashCode(new Object[] {clientKey, api, tag});
  }

  @Override
  public final boolean equals(Object object) {
    if (object == null) {
      return false;
    }

    if (this == object) {
      return true;
    }

    if (!(object instanceof ConnectionKey)) {
      return false;
    }
    ConnectionKey other = (ConnectionKey) object;
    return ObjectsUtil.equal(clientKey, other.clientKey)
        && ObjectsUtil.equal(api, other.api)
        && ObjectsUtil.equal(tag, other.tag);
  }

  @Override
  public final int hashCode() {
    return hash;
  }
}
