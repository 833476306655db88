package com.dorvano.client.application;

/**
 * The callback that a network manager's disconnect runs once it has finished: a DisconnectCallback.
 */
public interface ApplicationCallback extends DisconnectCallback {
}
