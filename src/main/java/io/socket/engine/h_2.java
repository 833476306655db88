/*
 * Engine listener whose fields change meaning by kind. Kind 0 adds the s_2 in c to manager b's
 * collection i. Any other kind reads b as a one-slot array holding the current candidate
 * transport.
 */
package io.socket.engine;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class h_2 implements cm.a_2 {
    public final int a;
    public final Object b;
    public final Object c;

    public h_2(Object target, int kind, Object extra) {
        a = kind;
        b = target;
        c = extra;
    }

    @Override
    public final void a(Object... args) {
        switch (a) {
            case 0:
                ((k) this.b).i.add((s_2) c);
                return;

            default: {
                dm.m_2 transport = (dm.m_2) args[0];
                dm.m_2[] candidates = (dm.m_2[]) this.b;
                dm.m_2 current = candidates[0];
                // When a candidate exists and the reporting transport's name c differs from it,
                // this logs at FINE and calls the i_2 in c with no arguments.
                if (current != null && !transport.c.equals(current.c)) {
                    Logger logger = dm.j_2.B;
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("'" + transport.c + "' works - aborting '" + candidates[0].c + "'");
                    }
                    ((i_2) c).a();
                }
                return;
            }
        }
    }
}
