/*
 * Declares no members; IdentityAdapter holds one weakly and rows cast it to QueueObserver.
 */
package com.dorvano.client.layout.adapters;

public interface SelectionCallback
{
}
