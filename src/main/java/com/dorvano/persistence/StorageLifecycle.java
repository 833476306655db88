/*
 * Two-operation contract for storage that can be saved and reset.
 */
package com.dorvano.persistence;

public interface StorageLifecycle {

    void save();

    void reset();

}
