/*
 * Callback whose three Object fields are read differently per kind; one-element arrays act as
 * mutable cells shared with other listeners. Kind 0 calls Q on a manager with a name, and kind 1
 * calls E for "upgrade" and "upgradeError" before running a dm.d_2. Kind 2, set only by the second
 * constructor, runs one of two tasks depending on a flag, and the default kind runs its work at
 * most once.
 */
package io.socket.engine;

public final class i_2 implements cm.a_2 {
    public final int a;
    public final Object b;
    public final Object c;
    public final Object d;

    public i_2(int kind, Object first, Object second, Object third) {
        a = kind;
        b = first;
        c = second;
        d = third;
    }

    @Override
    public final void a(Object... args) {
        switch (a) {
            case 0: {
                s_2 socket = (s_2) this.b;
                ((k) this.c).Q((String) this.d);
                // getClass() only forces a NullPointerException for a null socket, after Q has
                // already run.
                socket.getClass();
                return;
            }

            case 1: {
                c2.r_2 engine = (dm.j_2) this.b;
                cm.a_2[] listeners = (cm.a_2[]) this.c;
                engine.E("upgrade", listeners[0]);
                engine.E("upgradeError", listeners[0]);
                ((dm.d_2) this.d).run();
                return;
            }

            case 2:
                if (((dm.d_2) this.d).b.e) {
                    ((wh.n_2) this.b).run();
                } else {
                    ((dm.d_2) this.c).run();
                }
                return;

            default: {
                dm.m_2[] transports = (dm.m_2[]) this.d;
                boolean[] done = (boolean[]) this.b;
                // done[0] makes this one-shot. On the first call the first Runnable in c runs,
                // transports[0] is passed on as dm.k of kind 1, and the slot is cleared.
                if (!done[0]) {
                    done[0] = true;
                    ((Runnable[]) this.c)[0].run();
                    dm.m_2 transport = transports[0];
                    transport.getClass();
                    km.a_2.a(new dm.k(transport, 1));
                    transports[0] = null;
                }
                return;
            }
        }
    }

    public i_2(dm.d_2 check, wh.n_2 onReady, dm.d_2 fallback) {
        a = 2;
        this.d = check;
        this.b = onReady;
        this.c = fallback;
    }
}
