/*
 * Empty interface returned by BaseApplication.getNetworkComponents; it declares no methods.
 */
package com.dorvano.roots;

public interface NetworkComponents {
}
