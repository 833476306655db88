/*
 * Marker interface with no members; it is the type of the host that ChatAdapter holds weakly.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

public interface ChatAdapterHost {
}
