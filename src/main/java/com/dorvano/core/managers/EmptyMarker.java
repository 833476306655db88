/*
 * Declares no members, so implementing it only tags a type.
 */
package com.dorvano.core.managers;

public interface EmptyMarker {
}
