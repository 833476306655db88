/*
 * Declares an empty interface in the layout package with no members.
 */
package com.dorvano.client.layout;

public interface TouchImageCallback
{
}
