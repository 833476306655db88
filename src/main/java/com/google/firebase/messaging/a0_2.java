/*
 * Callable that, when run, looks up or creates a process-wide store and returns a new b0_2 built
 * from that store and the five constructor arguments. The store is kept only through a weak
 * reference in a static field of z_2. It is backed by the SharedPreferences file
 * com.google.android.gms.appid and the given executor.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import storage.PreferenceStore;
import y.m1_2;

// Builds a b0_2 around the shared z_2 store, creating the store on first use.
public final class a0_2 implements Callable{
    public final Context a;
    public final ScheduledThreadPoolExecutor b_3;
    public final FirebaseMessaging c;
    public final q_2 d;
    public final m1_2 e;

    public a0_2(Context context, ScheduledThreadPoolExecutor executor, FirebaseMessaging firebaseMessaging, q_2 taskQueue, m1_2 callbackDispatcher) {
        this.a = context;
        this.b_3 = executor;
        this.c = firebaseMessaging;
        this.d = taskQueue;
        this.e = callbackDispatcher;
    }

    @Override
    public final Object call() {
        Context context = this.a;
        ScheduledThreadPoolExecutor executor = this.b_3;
        FirebaseMessaging firebaseMessaging = this.c;
        q_2 taskQueue = this.d;
        m1_2 callbackDispatcher = this.e;

        z_2 appIdStore;
        // Locking on the z_2 class makes the check-and-create a single step, so concurrent calls
        // share one store while it is reachable. Once the store has been collected, get() returns
        // null and a new one is built.
        synchronized (z_2.class) {
            Reference weakReference = z_2.b;
            appIdStore = weakReference != null ? (z_2) weakReference.get() : null;
            if (appIdStore == null) {
                // Mode 0 is MODE_PRIVATE.
                SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", 0);
                appIdStore = new z_2();
                synchronized (appIdStore) {
                    appIdStore.a = PreferenceStore.create(sharedPreferences, executor);
                }
                z_2.b = new WeakReference(appIdStore);
            }
        }
        return new b0_2(firebaseMessaging, taskQueue, appIdStore, callbackDispatcher, context, executor);
    }
}
