package app.callback2;

import android.content.Intent;
import android.content.IntentSender;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.util.Pair;

import androidx.camera.core.CameraControl;

import app.chat.DispatchRunnable;
import app.device.MainThreadHandlers;
import app.dispatch3.DispatchTask;
import app.dispatch3.LocationProvider;

import com.dorvano.network.socket.AbstractSocketController;
import com.brentvatne.react.VideoManagerModule;
import com.facebook.react.modules.toast.ToastModule;
import com.mrousavy.camera.frameprocessors.FrameProcessor;
import com.mrousavy.camera.frameprocessors.VisionCameraProxy;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.jvm.functions.Function1;

import yf.ef_2;

/**
 * Runnable shared by several deferred actions; {@code kind} selects the action,
 * applied to {@code target} with {@code number} and {@code argument}.
 */
public final class CallbackRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final int number;
    public final Object argument;

    /**
     * Takes argument before number; the constructor below takes them the other way round, and both
     * fill the same fields.
     */
    public CallbackRunnable(Object target, Object argument, int number, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.number = number;
    }

    @Override
    public void run() {
        // A target or argument of the wrong type for its kind fails its cast with
        // ClassCastException.
        switch(kind) {
            case 0:
                c4.a1_2 forwarder = (c4.a1_2) this.target;
                Pair pair = (Pair) this.argument;
                ((d4.o_2) forwarder.b.i).m((Integer) pair.first, (q4.b0_2) pair.second, number);
                return;
            case 1:
                AbstractSocketController.startTimer(((AbstractSocketController) target), number, (WeakReference) argument);
                return;
            case 2:
                ((VisionCameraProxy) target).a(number).setFrameProcessor$react_native_vision_camera_release((FrameProcessor) argument);
                return;
            // The result is matched by the request code in number; a code with no key in a is
            // dropped without effect.
            case 3:
                h.h_2 registry = (f.m_2) target;
                Object result = ((i.a_2) argument).a;
                String key = (String) registry.a.get(number);
                if (key != null) {
                    h.e_2 entry = (h.e_2) registry.e.get(key);
                    if (entry != null && entry.a != null) {
                        h.b callback = entry.a;
                        // The callback fires only when removing key from d succeeds, so a key
                        // already absent from d gets no delivery.
                        boolean removed = registry.d.remove(key);
                        if (removed) {
                            callback.d(result);
                        }
                    } else {
                        // With no registered callback, the result is kept in f under key and key
                        // leaves g.
                        registry.g.remove(key);
                        registry.f.put(key, result);
                    }
                }
                return;
            // The SendIntentException travels as an extra of an Intent with the intent-sender
            // request action, passed with number and 0.
            case 4:
                ((f.m_2) this.target).a(number, 0, (new Intent()).setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", (IntentSender.SendIntentException) this.argument));
                return;
            case 5:
                h4.j_2 source = (h4.j_2) this.target;
                ((h4.k) this.argument).m(source.a, source.b, number);
                return;
            case 6:
                ToastModule.a(((ToastModule) this.target), (String) this.argument, number);
                return;
            case 7:
                n6.a_2 owner = (n6.a_2) this.target;
                Object payload = this.argument;
                owner.b.s(number, payload);
                return;
            case 8:
                VideoManagerModule.h(((VideoManagerModule) target), number, (Function1) (this.argument));
                return;
            case 9:
                // A CopyOnWriteArraySet iterator walks a snapshot, so holders added or removed
                // during delivery do not change this pass and cause no
                // ConcurrentModificationException.
                Iterator iterator = ((CopyOnWriteArraySet) this.target).iterator();
                v3.k event = (v3.k) argument;
                while (iterator.hasNext()) {
                    v3.m_2 listenerHolder = (v3.m_2) iterator.next();
                    // Holders with d set are skipped. A number of -1 skips the d(number) call, and
                    // c is set true before the event reaches the holder's a.
                    if (!listenerHolder.d) {
                        if (number != -1) {
                            listenerHolder.b.d(number);
                        }

                        listenerHolder.c = true;
                        event.c(listenerHolder.a);
                    }
                }

                return;
            case 10:
                LocationProvider provider = (LocationProvider) this.target;
                int code = number;
                String s = (String) this.argument;

                // The DispatchTask is handed to the main thread before the error runnable. The
                // Error is built from number, the string location and the string argument.
                MainThreadHandlers.runOnMainThread(new DispatchTask(provider, 0));

                com.syvonia.jfkit.data.Error error = new com.syvonia.jfkit.data.Error(code, "location", s, null);
                DispatchRunnable runnable = new DispatchRunnable(provider, 27, error);
                MainThreadHandlers.runOnMainThread(runnable);
                return;
            case 11:
                ((h0.o_2) this.target).c(number, (h0.r_2) (this.argument));
                return;
            case 12:
                ((h0.o_2) this.target).b(number, (h0.v_2) (this.argument));
                return;
            case 13:
                fl.p_2 control = (fl.p_2) this.target;
                androidx.concurrent.futures.b completer = (androidx.concurrent.futures.b) this.argument;
                int exposureValue = number;
                y.k camera = (y.k) control.a;
                // When control.d is false, b_3 is reset to 0 under the lock on exposureState.d and
                // the completer fails at once with OperationCanceledException.
                if (!control.d) {
                    co.g_2 exposureState = (co.g_2) control.b_3;
                    synchronized (exposureState.d) {
                        exposureState.b_3 = 0;
                    }
                    completer.d(new CameraControl.OperationCanceledException("Camera is not active."));
                } else {
                    // control.a() runs before the checks that e and f are null; both are then set
                    // before the listener is added to camera and B() is called.
                    control.a();
                    ef_2.f("mRunningCompleter should be null when starting set a new exposure compensation value", control.e == null);
                    ef_2.f("mRunningCaptureResultListener should be null when starting set a new exposure compensation value", control.f == null);
                    y.f1_2 resultListener = new y.f1_2(exposureValue, completer);
                    control.f = resultListener;
                    control.e = completer;
                    camera.p(resultListener);
                    camera.B();
                }

                return;
            case 14:
                c0.f_2 captureSession = (c0.f_2) this.target;
                ((CameraCaptureSession.CaptureCallback) captureSession.b).onCaptureSequenceAborted((CameraCaptureSession) this.argument, number);
                return;
            default:
                // Every kind not listed lands here; number is forwarded as the
                // CameraDevice.StateCallback error code.
                y.q_2 wrapper = (y.q_2) this.target;
                ((CameraDevice.StateCallback) wrapper.b).onError((CameraDevice) this.argument, number);
        }
    }

    public CallbackRunnable(Object target, int number, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.number = number;
        this.argument = argument;
    }
}
