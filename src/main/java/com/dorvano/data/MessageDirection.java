package com.dorvano.data;

/**
 * Direction of a message: from a customer, from an expert, or outgoing.
 */
public enum MessageDirection {
  INCOMING_FROM_CUSTOMER,
  INCOMING_FROM_EXPERT,
  OUTGOING,
}
