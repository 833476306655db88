/*
 * Extends dm.i_2 with public fields n, o and p.
 */
package io.socket.engine;

public final class a_2 extends dm.i_2 {
    public int n;
    public long o;
    public boolean p;
}
