/*
 * Declares no members; the shown code only checks whether an instance is available.
 */
package com.dorvano.persistence;

public interface ChatRoomsService {

}
