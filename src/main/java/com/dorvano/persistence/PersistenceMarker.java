/*
 * Declares an empty interface with no methods or constants.
 */
package com.dorvano.persistence;

public interface PersistenceMarker
{
}
