package com.dorvano.network.socket;

/**
 * Limits of the assistance socket service.
 */
public final class AssistanceSocketIOService {
    /**
     * The default command priority, which TimeoutOperation reads as its timeout in seconds.
     */
    public static final int MAX_PRIORITY_LEVEL = 30;

    private AssistanceSocketIOService() {
    }
}
