/*
 * Empty marker interface that declares no methods for its implementers.
 */
package com.dorvano.client.layout.fragments.customer;

public interface CustomerFragmentMarker
{
}
