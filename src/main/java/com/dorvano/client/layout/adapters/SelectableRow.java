/*
 * Declares no members, so implementing it adds only the type.
 */
package com.dorvano.client.layout.adapters;

public interface SelectableRow
{
}
