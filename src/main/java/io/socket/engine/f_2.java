/*
 * m_2 implementation whose destroy cancels the held Timer; kind 0 and every other kind do the same
 * thing.
 */
package io.socket.engine;

import java.util.Timer;

public final class f_2 implements m_2 {
    public final int a;
    public final Timer b;

    public f_2(Timer timer, int kind) {
        a = kind;
        b = timer;
    }

    @Override
    public final void destroy() {
        switch (a) {
            case 0:
                b.cancel();
                return;

            default:
                b.cancel();
                return;
        }
    }
}
