/*
 * Marker interface with no members; ChatMessageCallback casts its stored owner to
 * AbstractSocketController.
 */
package com.dorvano.network.socket;

public interface SocketCallback {
}
