/*
 * Static holder of a Logger named after this class and one shared ConcurrentHashMap.
 */
package io.socket.engine;

import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public abstract class b {
    public static final Logger a = Logger.getLogger(b.class.getName());
    public static final ConcurrentHashMap b = new ConcurrentHashMap<>();
}
