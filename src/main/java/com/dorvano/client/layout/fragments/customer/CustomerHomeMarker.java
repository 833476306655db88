/*
 * Empty marker interface with no members.
 */
package com.dorvano.client.layout.fragments.customer;

public interface CustomerHomeMarker { }
