/*
 * Empty interface returned by BaseApplication.getDataComponents; it declares no methods.
 */
package com.dorvano.roots;

public interface DataComponents {
}
