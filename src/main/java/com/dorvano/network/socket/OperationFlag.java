package com.dorvano.network.socket;

/**
 * Flags describing how a socket operation is scheduled, completed and cancelled.
 */
public enum OperationFlag {
    /** If a new operation of this type is started, the previous operation will be canceled. */
    CANCELS_PREVIOUS_OPERATIONS,
    /** The operation is considered complete when its ack is received. */
    COMPLETES_ON_ACK,
    /** Whether the operation allows concurrent execution. */
    CONCURRENT,
    /** Whether the operation is finalized by a response event. */
    HAS_RESPONSES,
    /** Whether the operation depends on the current user. */
    USER_DEPENDENT,
}
