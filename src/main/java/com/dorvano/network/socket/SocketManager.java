package com.dorvano.network.socket;

/**
 * The result of a socket request that answers nothing: SocketEmitter hands this instance to the
 * completion of an operation whose result type is SocketManager and which finished without a value.
 */
public final class SocketManager {
    private static final SocketManager INSTANCE = new SocketManager();

    public static SocketManager getInstance() {
        return INSTANCE;
    }
}
