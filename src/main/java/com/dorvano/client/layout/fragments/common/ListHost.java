package com.dorvano.client.layout.fragments.common;

/**
 * Interface used by the adapter to communicate back with the host fragment's
 * list.
 */
public interface ListHost {

}
