/*
 * Paging constants: a page holds at most 20 entries and the first index is 0.
 */
package com.dorvano.network.socket;

public abstract class SocketLimits {
    public static final int MAX_PAGE_SIZE = 20;

    public static final int MIN_INDEX = 0;
}
