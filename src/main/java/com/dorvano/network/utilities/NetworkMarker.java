/*
 * Empty interface with no members, so implementing it adds no behaviour.
 */
package com.dorvano.network.utilities;

public interface NetworkMarker
{
}
