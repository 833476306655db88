package com.dorvano.core.utilities;

/**
 * Declaration of the listener API for observers of customer and expert connection status events.
 */
public interface UserStatusListener {

    default void onConnectionChanged(final boolean customer) { }

    default void onReconnectingChanged(final boolean customer) { }

}
