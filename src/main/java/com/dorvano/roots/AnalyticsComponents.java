/*
 * Empty interface returned by BaseApplication.getAnalyticsComponents; it declares no methods.
 */
package com.dorvano.roots;

public interface AnalyticsComponents {
}
