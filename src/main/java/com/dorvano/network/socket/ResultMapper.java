package com.dorvano.network.socket;

/**
 * Single-method mapper; TimeoutOperation applies it to the already type-converted result.
 */
public interface ResultMapper {

    Object map(Object object);

}
