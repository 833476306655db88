/*
 * Five constants naming chat contexts, NO_CONTEXT among them.
 */
package com.dorvano.client.core;

public enum ChatContext {
    CONTEXT_HOME,
    CONTEXT_CHAT,
    CONTEXT_ASSISTANCE,
    CONTEXT_OTHER,
    NO_CONTEXT,
}
