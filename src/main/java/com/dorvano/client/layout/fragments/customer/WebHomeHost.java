/*
 * Marker type for the object that CustomerWebHomeFragment reports page events to; it declares no
 * methods.
 */
package com.dorvano.client.layout.fragments.customer;

public interface WebHomeHost {
}
