/*
 * Storage type that StorageCondition checks receive; it adds nothing to StorageTag.
 */
package com.dorvano.persistence;

public interface Storage extends StorageTag {
}
