/*
 * Empty interface returned by BaseApplication.getPlatformComponents; it declares no methods.
 */
package com.dorvano.roots;

public interface PlatformComponents {
}
