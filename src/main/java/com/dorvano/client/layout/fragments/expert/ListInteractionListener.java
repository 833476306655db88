package com.dorvano.client.layout.fragments.expert;

/**
 * Must be implemented by the context that hosts {@link ChatRoomsFragment}.
 */
public interface ListInteractionListener {
}
