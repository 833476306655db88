/*
 * Empty interface returned by BaseApplication.getStorageComponents; it declares no methods.
 */
package com.dorvano.roots;

public interface StorageComponents {
}
