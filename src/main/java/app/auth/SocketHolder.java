/*
 * Declares a marker interface that adds nothing to ExpertNetworkListener.
 */
package app.auth;

public interface SocketHolder extends ExpertNetworkListener {
}
