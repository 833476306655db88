/*
 * Predicate over a Storage; StorageManager marks storage dirty whenever one matches.
 */
package com.dorvano.persistence;

public interface StorageCondition {

    boolean matches(final Storage store);

}
