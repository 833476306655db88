package com.dorvano.client.dependencies.webrtc.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;

import androidx.camera.core.CameraControl;

import app.rtc.RtcClient;

import com.dorvano.client.dependencies.webrtc.AssistanceProtocolHandler;
import com.syvonia.jfkit.data.Blocks;

import y.h1_2;
import y.j1_2;
import y.x1_2;

import yf.pa_2;

/**
 * Behavior is picked by kind. The two constructors differ only in parameter order and set the same
 * fields.
 */
public final class DeferredRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final boolean flag;

    public DeferredRunnable(Object first, Object second, boolean flag, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.flag = flag;
    }

    public DeferredRunnable(Object first, boolean flag, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.flag = flag;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                AssistanceActivity.applyLedState((AssistanceActivity)this.first, (AssistanceProtocolHandler)this.second, this.flag);
                break;
            }
            case 3: {
                j1_2 control = (j1_2)this.first;
                boolean enabled = this.flag;
                androidx.concurrent.futures.b completer = (androidx.concurrent.futures.b)this.second;
                control.a.y(control.u);
                // The flag is stored before the active check, so it is kept even when the request
                // is cancelled.
                control.t = enabled;
                if (!control.d) {
                    completer.d(new CameraControl.OperationCanceledException("Camera is not active."));
                    break;
                }
                long gen = control.a.B();
                control.u = new h1_2(control, gen, completer);
                control.a.p(control.u);
                break;
            }
            case 1: {
                Context context = (Context)this.first;
                boolean enabled = this.flag;
                jg.h_2 taskCompletionSource = (jg.h_2)this.second;
                try {
                    // Work goes ahead only when the calling uid matches the app's uid. Otherwise
                    // it logs and returns, and the finally block still completes the task.
                    boolean sameUid = Binder.getCallingUid() == context.getApplicationInfo().uid;
                    if (!sameUid) {
                        Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                        return;
                    }
                    SharedPreferences sharedPreferences = pa_2.a(context);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("proxy_notification_initialized", true);
                    editor.apply();
                    NotificationManager systemService = context.getSystemService(NotificationManager.class);
                    // When disabling, the second call runs only if the current notification
                    // delegate is com.google.android.gms.
                    if (enabled) com.facebook.react.uimanager.b.h(systemService);
                    else if ("com.google.android.gms".equals(systemService.getNotificationDelegate())) com.facebook.react.uimanager.b.u(systemService);
                }
                finally {
                    // Completes with null on every path, including the uid mismatch and any
                    // exception, so waiters are never left hanging.
                    taskCompletionSource.d(null);
                }
                break;
            }
            case 2: {
                RtcClient rtcClient = (RtcClient)this.first;
                boolean success = this.flag;
                Blocks.Block handler = (Blocks.Block)this.second;
                RtcClient.invokeBlockCallback(rtcClient, success, handler);
                break;
            }
            // Every kind outside 0 to 3 lands here.
            default: {
                ((x1_2)this.first).a((androidx.concurrent.futures.b)this.second, this.flag);
            }
        }
    }
}
