/*
 * Enumerates the two socket roles, CUSTOMER and EXPERT.
 */
package com.dorvano.network.socket;

public enum SocketRole {

	CUSTOMER, EXPERT;



}
