/*
 * A single fetch operation that takes an attempt count, returns a response object and may throw
 * the library Error.
 */
package com.dorvano.network.socket;

public interface ResponseSource
{
    Object fetch(final int attemptCount) throws com.syvonia.jfkit.data.Error;
}
