package com.google.firebase.messaging;

import android.os.Bundle;
import android.util.Log;

import app.auth.CustomerNetworkManager;
import app.auth.ExpertNetworkListener;
import app.auth.ManagerBlock;
import app.auth.NetworkManager;
import app.factory.IndexedFactory;
import app.rtc.RtcClient;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.EmptyMarker;
import com.facebook.react.bridge.queue.QueueThreadExceptionHandler;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.firebase.components.ComponentRegistrar;
import com.syvonia.jfkit.persistence.Logger;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;
import com.swmansion.worklets.WorkletsMessageQueueThreadBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CancellationException;

// Shared implementation of several callbacks; the behaviour is selected by a.
public final  class i_2 implements
        jg.a_2,
        bj.a_2,
        ie.e_2,
        Observers.NotificationBlock,
        Utilities.IfLetBlock,
        cb.b,
        QueueThreadExceptionHandler,
        v3.k,
        v3.l_2,
        y4.q_2,
        di.f_2,
        ej.a_2,
        Executor.ExecutorBlock {

    /**
     * Selects which branch each callback takes; unlisted values fall through to the default
     * branch.
     */
    public final int a;

    public i_2(int type) {
        this.a = type;
    }

    public i_2(int type, Object target) {
        this.a = type;
    }

    /**
     * This constructor always selects type 4.
     */
    public i_2(Logger logger, String message, Date date) {
        this.a = 4;
    }

    @Override
    public Object apply_2(Object o) {
        lj.e_2 parts = (lj.e_2)o;
        parts.getClass();
        a1.e_2 encoder = s_2.a;
        encoder.getClass();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            encoder.z(parts, stream);
        } catch (IOException e) {
        }

        return stream.toByteArray();
    }

    @Override
    public void c(Object o) {
        switch(this.a) {
            case 8: {
                d4.b r = (d4.b)o;
                r.getClass();
                return;
            }

            case 9: {
                d4.b r = (d4.b)o;
                r.getClass();
                return;
            }

            case 10: {
                d4.b r = (d4.b)o;
                r.getClass();
                return;
            }

            case 12: {
                d4.b r = (d4.b)o;
                r.getClass();
                return;
            }

            case 13: {
                d4.b r = (d4.b)o;
                r.getClass();
                return;
            }

            case 14: {
                d4.b r = (d4.b)o;
                r.getClass();
                return;
            }

            case 15: {
                d4.b r = (d4.b)o;
                r.getClass();
                return;
            }

            case 16: {
                d4.b r = (d4.b)o;
                r.getClass();
                return;
            }

            case 17: {
                d4.b r = (d4.b)o;
                r.getClass();
                return;
            }

            case 18: {
                d4.b r = (d4.b)o;
                r.getClass();
                return;
            }

            case 19: {
                d4.b r = (d4.b)o;
                r.getClass();
                return;
            }

            case 20: {
                d4.b r = (d4.b)o;
                r.getClass();
                return;
            }

            case 21: {
                d4.b r = (d4.b)o;
                r.getClass();
                return;
            }

            case 22: {
                d4.b r = (d4.b)o;
                r.getClass();
                return;
            }

            default: {
                d4.b r = (d4.b)o;
                r.getClass();
                return;
            }
        }
    }

    @Override
    public Object k(jg.g_2 task) throws IOException {
        switch(this.a) {
            case 0: {
                return -1;
            }

            default: {
                jg.n_2 impl = (jg.n_2)task;
                Object e = null;
                // The task's fields are read while holding impl.a so state, failure and result
                // come from one consistent snapshot.
                synchronized(impl.a) {
                    ff.c0_2.j("Task is not yet complete", impl.c);
                    // Cancellation is checked first, so a canceled task throws
                    // CancellationException even if it also recorded a failure.
                    if (impl.d) {
                        throw new CancellationException("Task is already canceled.");
                    } else {
                        // IOException failures are rethrown unchanged so their message reaches
                        // callers; other failures are wrapped in RuntimeExecutionException.
                        if (IOException.class.isInstance(impl.f)) {
                            throw IOException.class.cast(impl.f);
                        }

                        Exception exception = impl.f;
                        if (exception != null) {
                            throw new RuntimeExecutionException(exception);
                        }

                        e = impl.e;
                    }
                }

                // Registration response: an id, an "unregistered" marker or an error code.
                Bundle r = (Bundle)e;
                // A missing result bundle is reported like an unreachable service.
                if (r == null) {
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                } else {
                    // Precedence is registration_id, then unregistered, then error; the first
                    // present string is returned as the result.
                    String str = r.getString("registration_id");
                    if (str == null) {
                        str = r.getString("unregistered");
                        if (str == null) {
                            String err = r.getString("error");
                            // "RST" is mapped to INSTANCE_ID_RESET; any other error text becomes
                            // the exception message verbatim.
                            if ("RST".equals(err)) {
                                throw new IOException("INSTANCE_ID_RESET");
                            } else if (err != null) {
                                throw new IOException(err);
                            } else {
                                // A bundle with none of the three keys is logged with a stack
                                // trace, then treated as SERVICE_NOT_AVAILABLE.
                                Log.w("FirebaseMessaging", "Unexpected response: " + r, new Throwable());
                                throw new IOException("SERVICE_NOT_AVAILABLE");
                            }
                        }
                    }

                    return str;
                }
            }
        }
    }

    @Override
    public List d(ComponentRegistrar componentRegistrar) {
        return componentRegistrar.getComponents();
    }

    @Override
    public void handleException(Exception e) {
        WorkletsMessageQueueThreadBase.a(e);
    }

    @Override
    public void a_4(Object o) {
        switch(this.a) {
            case 4: {
                // Type 4 never returns normally; it always throws what a1.g0_2.h builds.
                throw a1.g0_2.h(o);
            }

            case 5:
                Observers.a((Observers)o);
                return;

            case 28: {
                // The block runs only when the manager currently has an owner.
                NetworkManager manager = (CustomerNetworkManager)o;
                Executor.ExecutorBlock block = new ManagerBlock(0, manager);
                ExpertNetworkListener listener = manager.getOwner();
                if (listener != null) {
                    block.a_4(listener);
                }
                return;
            }

            default: {
                ExpertNetworkListener listener = ((CustomerNetworkManager)o).getOwner();
                if (listener != null) {
                    // Assumes the owner is a CustomerCoreManager and its marker an RtcClient;
                    // either cast fails otherwise.
                    EmptyMarker marker = ((CustomerCoreManager)listener).getMarker();
                    if (marker != null) {
                        ((RtcClient)marker).runOnListener(new IndexedFactory(15));
                    }
                }
                return;
            }
        }
    }

    @Override
    public y4.n_2[] f() {
        switch(this.a) {
            case 24: {
                return new y4.n_2[]{new d5.c_2()};
            }

            default: {
                return new y4.n_2[]{new e5.b()};
            }
        }
    }

    @Override
    public void i(ej.b b) {
    }

    @Override
    public void h(Object o, s3.m_2 m_2) {
        d4.b r = (d4.b)o;
    }
}
