package com.dorvano.client.layout.fragments.customer;

/**
 * Declares no members. The fragment casts any host it is given to ActivityObserver2.
 */
public interface IdentityHost {
}
