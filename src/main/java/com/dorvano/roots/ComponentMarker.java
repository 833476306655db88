/*
 * Empty interface that declares no methods; it serves only as a type tag.
 */
package com.dorvano.roots;

public interface ComponentMarker {
}
