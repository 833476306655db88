/*
 * Marker type: a chat room state is an expert network listener, adding nothing.
 */
package app.auth;

public interface ChatRoomState extends ExpertNetworkListener {
}
