package com.dorvano.client.application;

/**
 * The client's configuration, one for the app. AssistanceActivity.supportsTracking reads it before
 * its tracking check; it holds no setting that passes that check.
 */
public final class ClientConfiguration {

    private static final ClientConfiguration INSTANCE = new ClientConfiguration();

    private ClientConfiguration() {
    }

    public static ClientConfiguration getInstance() {
        return INSTANCE;
    }
}
