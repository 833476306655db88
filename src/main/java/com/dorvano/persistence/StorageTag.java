package com.dorvano.persistence;

/**
 * Has no members; Storage extends it.
 */
public interface StorageTag {
    // Marks a storage type.
}
