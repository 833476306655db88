/*
 * Declares an empty interface, usable only as a type marker.
 */
package com.dorvano.client.layout;

public interface LayoutMarker {

}
