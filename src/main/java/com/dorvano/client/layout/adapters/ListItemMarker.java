/*
 * Empty marker interface that adds no members or behavior.
 */
package com.dorvano.client.layout.adapters;

public interface ListItemMarker {
}
