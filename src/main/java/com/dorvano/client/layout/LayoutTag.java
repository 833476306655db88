/*
 * Declares an empty interface, which carries no members to implement.
 */
package com.dorvano.client.layout;

public interface LayoutTag {

}
