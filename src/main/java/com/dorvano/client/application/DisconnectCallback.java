package com.dorvano.client.application;

/**
 * Runs once a disconnection from the server has finished, whether it went well or not.
 */
public interface DisconnectCallback {

    void run();
}
