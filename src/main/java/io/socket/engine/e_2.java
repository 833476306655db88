/*
 * Timer task carrying a timeout, an l_2 subscription, an engine and a manager. run does no work
 * itself; it passes itself, wrapped in a3.g_2 of kind 8, to km.a_2.a.
 */
package io.socket.engine;

import java.util.TimerTask;

public final class e_2 extends TimerTask {
    public final long a;
    public final l_2 b;
    public final dm.j_2 c;
    public final k d;

    public e_2(long timeoutMillis, l_2 subscription, dm.j_2 engine, k manager) {
        super();
        a = timeoutMillis;
        b = subscription;
        c = engine;
        d = manager;
    }

    @Override
    public final void run() {
        km.a_2.a(new a3.g_2(8, this));
    }
}
