/*
 * Lists three channel states: reading, writing and closed.
 */
package com.dorvano.assistance;

public enum ChannelState {
    READING,
    WRITING,
    CLOSED,
}
