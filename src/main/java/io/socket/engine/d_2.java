/*
 * Reacts to the engine opening or failing to connect on behalf of manager k, reporting to an h1_2
 * callback held in c.b_3 when one is set. On open it subscribes five c_2 listeners, kinds 1 to 5,
 * to engine events and then installs the decoder callback, so decoded packets reach the manager
 * only from then on. On failure it hands the callback an error, or with no callback may call S().
 */
package io.socket.engine;

import app.dispatch.h1_2;

import io.socket.client.SocketIOException;

import java.util.LinkedList;

/**
 * Open (kind 0) and connect error listener of a manager.
 */
public final class d_2 implements cm.a_2 {
    public final int a;
    public final m0.j_2 c;
    public final k b;

    public d_2(m0.j_2 callbackHolder, k manager, int kind) {
        a = kind;
        c = callbackHolder;
        b = manager;
    }

    @Override
    public final void a(Object... args) {
        switch (a) {
            case 0: {
                k.t.fine("open");
                k manager = this.b;
                manager.O();
                // s is 3 after open; the error branch here and c_2's close branch set it to 1.
                manager.s = 3;
                manager.v("open");

                c2.r_2 engine = manager.o;
                // Every F subscription is also recorded in manager.m as an l_2 with the engine and
                // event name.
                LinkedList subscriptions = manager.m;
                c_2 onData = new c_2(manager, 1);
                engine.F("data", onData);
                subscriptions.add(new l_2(engine, "data", onData));

                c_2 onPing = new c_2(manager, 2);
                engine.F("ping", onPing);
                subscriptions.add(new l_2(engine, "ping", onPing));

                c_2 onPong = new c_2(manager, 3);
                engine.F("pong", onPong);
                subscriptions.add(new l_2(engine, "pong", onPong));

                c_2 onError = new c_2(manager, 4);
                engine.F("error", onError);
                subscriptions.add(new l_2(engine, "error", onError));

                c_2 onClose = new c_2(manager, 5);
                engine.F("close", onClose);
                subscriptions.add(new l_2(engine, "close", onClose));

                manager.q.c = new af.j_2(10, manager);
                h1_2 callback = (h1_2) c.b_3;
                if (callback != null) {
                    // null tells the callback the connection succeeded; the error branch passes a
                    // SocketIOException instead.
                    callback.q(null);
                }
                return;
            }

            default: {
                h1_2 callback = (h1_2) c.b_3;
                Object error;
                // With no args, null is emitted with "connect_error".
                if (args.length > 0) {
                    error = args[0];
                } else {
                    error = null;
                }
                k.t.fine("connect_error");
                k manager = this.b;
                manager.O();
                manager.s = 1;
                manager.P("connect_error", error);

                // A non-Exception error becomes a null cause. Without a callback, S() runs only
                // when d is false, b_3 is true and g.c is 0.
                if (callback != null) {
                    callback.q(new SocketIOException("Connection error", error instanceof Exception ? (Exception) error : null));
                } else if (!manager.d && manager.b_3 && manager.g.c == 0) {
                    manager.S();
                }
                return;
            }
        }
    }
}
