package app.dispatch;

import app.dispatch.e1_2;
import app.dispatch.f1_2;
import app.dispatch.f_2;
import app.dispatch.g0_2;
import app.dispatch.h1_2;
import app.dispatch.i1_2;
import app.dispatch.m0_2;
import app.dispatch.o0_2;
import app.dispatch.x0_2;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceView;
import android.widget.TextView;
import android.window.SurfaceSyncGroup;

import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk;
import androidx.camera.video.internal.encoder.EncodeException;

import app.callback2.d0;

import com.dorvano.client.dependencies.webrtc.PeerConnectionObserver;
import com.dorvano.client.dependencies.webrtc.WebRtcClient;
import com.dorvano.client.dependencies.webrtc.fragments.CallFragment;
import com.dorvano.client.dependencies.webrtc.fragments.CallItem;
import com.dorvano.client.layout.adapters.ItemsAdapter;
import com.dorvano.client.layout.adapters.MessagesAdapter;
import com.dorvano.client.layout.fragments.customer.CompanySearchFragment;
import com.dorvano.client.layout.fragments.customer.CustomerFragment;
import com.dorvano.client.layout.fragments.expert.ExpertFragment;
import com.dorvano.data.Company;
import com.dorvano.data.CustomerInfo;
import com.dorvano.data.DataEntry;
import com.dorvano.data.NamedItem;
import com.dorvano.data.TranslationLanguage;
import com.google.android.gms.internal.measurement.o4_2;
import com.syvonia.jfkit.data.Blocks;

import app.media.codec.k2_2;

import h0.i2;
import h0.q1_2;
import h0.t2_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.webrtc.PeerConnection;

import yf.db_2;
import yf.ef_2;
import yf.ge_2;

import zf.u5;

/**
 * Each instance runs one of several unrelated actions chosen by `kind`. The meaning and type of
 * `owner`, `argument` and `extra` depend on that kind, and a mismatch fails with
 * ClassCastException in `run()`. Any value without its own case, including values outside 0 to 28,
 * runs the `default` branch.
 */
public final class DispatchTask2
    implements Runnable {

    public final Object owner;
    public final Object argument;
    public final Object extra;
    public final int kind;
    public DispatchTask2(int kind, Object owner, Object argument, Object extra) {
        this.owner = owner;
        this.argument = argument;
        this.extra = extra;
        this.kind = kind;
    }


    /**
     * The kind parameter is not used. This constructor always builds kind 24, which expects owner
     * `h1.m_2`, argument String and extra Throwable.
     */
    public DispatchTask2(h1.m_2 owner, int kind, String argument, Throwable extra) {
        this.owner = owner;
        this.argument = argument;
        this.extra = extra;
        this.kind = 24;
    }




    @Override
    public final void run() {
        switch (kind) {
            case 28:
            {
                h4.j_2 eventInfo = (h4.j_2) owner;
                Object callback = argument;
                Exception error = (Exception) extra;
                ((h4.k) callback).u(eventInfo.a, eventInfo.b, error);
                break;
            }
            case 0:
            {
                o0_2 recorderSession = (o0_2) owner;
                f0.m1_2 surfaceRequest = (f0.m1_2) argument;
                t2_2 surface = (t2_2) extra;
                f0.m1_2 previousRequest = recorderSession.y_3;
                // An earlier request that was never serviced is passed to `d()` before it is
                // overwritten. A serviced one is just replaced.
                if ((previousRequest != null) && !previousRequest.a()) {
                    recorderSession.y_3.d();
                }

                recorderSession.y_3 = surfaceRequest;
                recorderSession.z = surface;
                recorderSession.a(surfaceRequest, surface, true);
                return;
            }

            case 1:
            {
                m0_2 callbackHolder = (m0_2) owner;
                f0.m1_2 surfaceRequest = (f0.m1_2) argument;
                t2_2 surface = (t2_2) extra;
                o0_2 recorderSession = (o0_2) callbackHolder.g;
                // An already serviced request, or an encoder that is kept, ends at the "Ignore the
                // SurfaceRequest" log without touching `a0`.
                if (!surfaceRequest.a()) {
                    i1_2 oldEncoder = recorderSession.a0;
                    l0.h_2 executor = recorderSession.d;
                    boolean shouldCreateEncoder;
                    int state2 = y.t_2.l(oldEncoder.c);
                    switch (state2) {
                        case 0:
                        case 2:
                        case 4:
                            shouldCreateEncoder = true;
                            break;
                        case 1:
                        case 3:
                            // An encoder in state 1 or 3 is kept only when it already holds this
                            // same request and `o()` is false; otherwise a new one replaces it.
                            shouldCreateEncoder = !(oldEncoder.h == surfaceRequest && !recorderSession.o());
                            break;
                        default:
                            throw new IllegalStateException("State " + g0_2.x(oldEncoder.c) + " is not handled");
                    }

                    if (shouldCreateEncoder) {
                        i1_2 newEncoder = new i1_2(recorderSession.e, executor, recorderSession.c);

                        f_2 videoEncoderInfoFinder = (f_2) o0_2.l(recorderSession.D);
                        c1.a_2 resolutionManager = recorderSession.u;

                        wh.p_2 future;

                        int state = y.t_2.l(newEncoder.c);
                        // A new encoder is configured only from state 0. Any other state puts the
                        // IllegalStateException into an `m0.m_2` instead of throwing, so the
                        // callback below is still attached.
                        if (state == 0) {
                            newEncoder.c = 2;
                            newEncoder.h = surfaceRequest;
                            db_2.a("VideoEncoderSession", "Create VideoEncoderSession: " + newEncoder);

                            newEncoder.k = u5.a(new e1_2(newEncoder, 0));
                            newEncoder.l = u5.a(new e1_2(newEncoder, 1));

                            s1.i_2 createVideoEncoderFuture = u5.a(new f1_2(newEncoder, surfaceRequest, surface, resolutionManager, videoEncoderInfoFinder, 0));
                            m0.k.a(createVideoEncoderFuture, new h1_2(0, newEncoder), (Executor) newEncoder.e);
                            future = m0.k.f(createVideoEncoderFuture);
                        } else {
                            IllegalStateException e =
                                    new IllegalStateException(
                                            "configure() shouldn't be called in " + g0_2.x(newEncoder.c));

                            future = new m0.m_2(1, e);
                        }

                        // `a0` is replaced before the callback is attached, so the callback sees
                        // the new encoder as current.
                        recorderSession.a0 = newEncoder;

                        m0.k.a(future, new o4_2(callbackHolder, 2, newEncoder), executor);
                        return;
                    }
                }

                db_2.g("Recorder", "Ignore the SurfaceRequest " + surfaceRequest + " isServiced: " + surfaceRequest.a() + " VideoEncoderSession: " + recorderSession.a0 + " has been configured with a persistent in-progress recording.");
                return;
            }


            case 2: {
                AtomicBoolean cancelled = (AtomicBoolean) owner;
                i2 updater = (i2) argument;
                x0_2 holder = (x0_2) extra;
                // Throws unless called on the main thread. The flag is set before the holder is
                // removed from both collections.
                ef_2
                        .f(
                                "Surface update cancellation should only occur on main thread.",
                                ge_2.b());
                cancelled.set(true);
                ((ArrayList) updater.b.f).remove(holder);
                updater.e.remove(holder);
                break;
            }
            case 3: {
                androidx.appcompat.app.o0_2 monitor = (androidx.appcompat.app.o0_2) owner;
                c0.f_2 listener = (c0.f_2) argument;
                wh.p_2 future = (wh.p_2) extra;
                monitor.getClass();
                Log.d(
                        "RequestMonitor", "RequestListener " + listener + " done " + monitor);
                ((List) monitor.c).remove(future);
                break;
            }
            case 4: {
                c3.n_2 fontRequestLoader = (c3.n_2) owner;
                yf.r0_2 loaderCallback = (yf.r0_2) argument;
                ThreadPoolExecutor threadPoolExecutor =
                        (ThreadPoolExecutor) extra;
                try {
                    androidx.recyclerview.widget.q0_2 provider =
                            yf.q0_2.a(
                                    fontRequestLoader.a);
                    if (provider == null) {
                        throw new RuntimeException(
                                "EmojiCompat font provider not available on this device.");
                    }
                    c3.t_2 metadataLoader = (c3.t_2) (c3.j_2) provider.b;
                    // The executor is stored while holding the loader's `d` lock, so code
                    // synchronized on the same lock sees it.
                    synchronized (metadataLoader.d) {
                        metadataLoader.f = threadPoolExecutor;
                    }
                    ((c3.j_2) provider.b)
                            .a(
                                    new c3.m_2(
                                            loaderCallback,
                                            threadPoolExecutor));
                } catch (Throwable t) {
                    loaderCallback.a(t);
                    threadPoolExecutor.shutdown();
                }

                break;
            }


            case 5: {

                c4.r0_2 playerHolder = (c4.r0_2) owner;
                sh.i0 listBuilder = (sh.i0) argument;
                q4.b0_2 mediaPeriodId = (q4.b0_2) extra;
                d4.o_2 collector = playerHolder.c;
                sh.c1_2 periods = listBuilder.g();
                s3.k0_2 player = collector.g;
                y.m1_2 queueTracker = collector.d;
                player.getClass();
                queueTracker.getClass();
                queueTracker.c = sh.l0_2.u(periods);
                // `f` and `g` are updated only for a non-empty list. An empty list leaves them
                // unchanged, and `mediaPeriodId` is checked for null only when the list is
                // non-empty.
                if (!periods.isEmpty()) {
                    queueTracker.f = (q4.b0_2) periods.get(0);
                    mediaPeriodId.getClass();
                    queueTracker.g = mediaPeriodId;
                }

                // `e` is computed only once, while it is still null, and later calls keep the
                // first value.
                if ((q4.b0_2) queueTracker.e == null) {
                    queueTracker.e = y.m1_2.q(player, (sh.l0_2) queueTracker.c, (q4.b0_2) queueTracker.f, (s3.n0_2) queueTracker.b_3);
                }

                queueTracker.H(((d0) player).Y());

                break;
            }


            case 6: {
                c4.a1_2 controller = (c4.a1_2) owner;
                Pair data = (Pair) argument;
                Exception error = (Exception) extra;
                ((d4.o_2) controller.b.i).u((Integer) data.first, (q4.b0_2) data.second, error);
                break;
            }

            case 7: {
                WebRtcClient client = (WebRtcClient) owner;
                List list = (List) argument;
                r7.f_2 listener = (r7.f_2) extra;
                WebRtcClient.handleList(client, list, listener);
                break;
            }
            case 8: {
                WebRtcClient client = (WebRtcClient) owner;
                Blocks.SimpleCompletion completion = (Blocks.SimpleCompletion) argument;
                JSONObject json = (JSONObject) extra;
                WebRtcClient.handleJsonResult(client, completion, json);
                break;
            }
            case 9: {
                PeerConnectionObserver observer = (PeerConnectionObserver) owner;
                PeerConnection.PeerConnectionState stateType = (PeerConnection.PeerConnectionState) argument;
                WebRtcClient client = (WebRtcClient) extra;
                PeerConnectionObserver.onConnectionStateChanged(observer, stateType, client);
                break;
            }
            case 10: {
                CallFragment fragment = (CallFragment) owner;
                String s = (String) argument;
                TranslationLanguage language = (TranslationLanguage) extra;
                CallFragment.onTranslationLanguage(fragment, s, language);
                break;
            }
            case 11: {
                CallFragment fragment = (CallFragment) owner;
                CallItem item = (CallItem) argument;
                TextView textView = (TextView) extra;
                CallFragment.bindItem(fragment, item, textView);
                break;
            }
            case 12: {
                MessagesAdapter adapter = (MessagesAdapter) owner;
                ArrayList messages = (ArrayList) argument;
                m0_2 filter = (m0_2) extra;
                MessagesAdapter.applyItems(adapter, messages, filter);
                break;
            }
            case 13: {
                ItemsAdapter adapter = (ItemsAdapter) owner;
                List list = (List) argument;
                m0_2 filter = (m0_2) extra;
                ItemsAdapter.applyItems(adapter, list, filter);
                break;
            }

            case 14: {
                CustomerFragment fragment = (CustomerFragment) owner;
                DataEntry entry = (DataEntry) argument;
                String s = (String) extra;
                CustomerFragment.handleEntry(fragment, entry, s);
                break;
            }
            case 15: {
                CompanySearchFragment fragment = (CompanySearchFragment) owner;
                Company[] arr = (Company[]) argument;
                String filter = (String) extra;
                int level = b8.i_2.d;
                // Locale.US keeps the log format independent of the device locale. A null array
                // throws here, before any UI update.
                b8.i_2.l(fragment, String.format(Locale.US, "Search companies succeeded. [filter = '%s'; count = '%d']", filter, Arrays.asList(arr).size()));
                List companies = Arrays.asList(arr);
                fragment.showCompanies(companies);
                fragment.setSearchFilter(filter);
                break;
            }
            case 16: {
                ExpertFragment fragment = (ExpertFragment) owner;
                String customerId = (String) argument;
                CustomerInfo customerInfo = (CustomerInfo) extra;
                int counter = ExpertFragment.counter;
                fragment.refresh();
                // `refresh()` always runs. Details are shown only when the ids match.
                // Objects.equals handles a null id on either side.
                if (Objects.equals(customerId, customerInfo.getCustomerId())) {
                    fragment.showDetails(customerInfo.getDetails());
                }
                break;
            }
            case 17: {
                ExpertFragment fragment = (ExpertFragment) owner;
                NamedItem first = (NamedItem) argument;
                NamedItem second = (NamedItem) extra;
                int counter = ExpertFragment.counter;
                // Nothing is updated unless `X0()` is true. A null item sets a null name instead
                // of throwing.
                if (fragment.X0()) {
                    fragment.setPrimaryName((first != null) ? first.getName() : null);

                    fragment.setSecondaryName((second != null) ? second.getName() : null);


                    fragment.updateViews();
                }
                break;
            }
            case 18: {
                String joined = (String) owner;
                Activity activity = (Activity) argument;
                HashSet<String> missing = (HashSet<String>) extra;
                int level = b8.i_2.d;
                b8.i_2.m("Permissions", String.format(Locale.US, "Requesting permissions. [permissions = '%s']", joined));
                // The result comes back to the activity under request code 1000. The array order
                // follows the HashSet iteration order, which is unspecified.
                activity.requestPermissions(missing.toArray(new String[0]), 1000);
                break;
            }
            case 19: {
                com.google.firebase.messaging.g_2 pushReceiverService = (com.google.firebase.messaging.g_2) owner;
                Intent msg = (Intent) argument;
                jg.h_2 task = (jg.h_2) extra;

                try {
                    pushReceiverService.b(msg);
                } finally {
                    task.b(null);
                }
                break;
            }

            case 20: {

                d1.d_2 audioSource = (d1.d_2) owner;
                Executor executor = (Executor) argument;
                y9.a_2 callback = (y9.a_2) extra;
                int i = y.t_2.l(audioSource.g);


                // States 1 and 2 throw AssertionError. Only state 0 stores the executor and
                // callback, and any other state does nothing.
                switch (i) {
                    case 2:
                    case 1:
                        throw new AssertionError("The audio recording callback must be registered before the audio source is started.");
                    case 0:
                        audioSource.j = executor;
                        audioSource.k_2 = callback;
                        break;
                }
                break;
            }
            case 21: {

                d1.m_2 source = (d1.m_2) owner;
                mj.c_2 audioCallback = (mj.c_2) argument;
                l0.h_2 callbackExecutor = (l0.h_2) extra;

                d1.g_2 stream = source.g;
                // Fails if `d` is already set, because the callback and executor must be in place
                // before the stream starts.
                ef_2.f("AudioStream can not be started when setCallback.", !stream.d.get());
                stream.a();


                stream.h = audioCallback;
                stream.i = callbackExecutor;
                if (Build.VERSION.SDK_INT >= 29) {


                    d1.f_2 recordingCallback = stream.k;
                    // On API 29 and later, any earlier recording callback is passed to `m` before
                    // `k` registers `stream.k` with the new executor. The callback object is
                    // created once and then reused.
                    if (recordingCallback != null) {

                        com.facebook.react.uimanager.c_2.m(stream.a, recordingCallback);
                    }
                    if (stream.k == null) {
                        stream.k = new d1.f_2(stream);
                    }


                    com.facebook.react.uimanager.c_2.k(stream.a, callbackExecutor, stream.k);
                }
                break;
            }

            case 22: {

                e4.k manager = (e4.k) owner;
                s3.o_2 binaryMessage = (s3.o_2) argument;
                c4.g_2 client = (c4.g_2) extra;
                c4.a0_2 clientController = manager.b;
                int utilConstant = v3.z_2.a;
                var dispatcher = clientController.a.r;
                var builder = dispatcher.T();
                var dto = new d4.m_2(builder, binaryMessage, client, 1);
                // Message code 1009 identifies this event to the dispatcher.
                dispatcher.U(builder, 1009, dto);
                break;
            }

            case 23: {
                k2_2 stateHolder = (k2_2) owner;
                h0.m1_2 previousAdapter = (h0.m1_2) argument;
                h0.m1_2 newAdapter = (h0.m1_2) extra;

                androidx.lifecycle.z_2 liveData = (androidx.lifecycle.b0_2) stateHolder.b_3;

                // The old adapter is removed before the new one is added. A null previous adapter
                // skips removal.
                if (previousAdapter != null) {
                    liveData.i(previousAdapter);
                }
                liveData.f(newAdapter);

                break;
            }

            case 24: {

                h1.m_2 encoderCallback =
                        (h1.m_2) owner;
                String message = (String) argument;

                Throwable e = (Throwable) extra;
                encoderCallback.g(new EncodeException(message, e));
                break;
            }


            case 25: {
                h1.z_2 codec = (h1.z_2) owner;
                ArrayList pendingCodecRunnables = (ArrayList) argument;
                Runnable stopRunnable = (Runnable) extra;
                // When `D` is 8 the codec is not flushed or stopped, but `stopRunnable` and the
                // state handling below still run.
                if (codec.D != 8) {

                    if (!pendingCodecRunnables.isEmpty()) {
                        db_2.a(codec.a, "encoded data and input buffers are returned");
                    }

                    boolean stopWillImplicitlyFlushBuffers = true;
                    // The flush path is used only when `f` is an `h1.y_2`, `A` is false and the
                    // StopCodecAfterSurfaceRemovalCrashMediaServerQuirk is absent; in every other
                    // case the codec is stopped.
                    if ((codec.f instanceof h1.y_2) && !codec.A && f1.a_2.a.m(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk.class) == null) {
                        stopWillImplicitlyFlushBuffers = false;
                    }

                    if (!stopWillImplicitlyFlushBuffers) {
                        codec.e.flush();
                        // Setting `z` records that the codec was flushed rather than stopped, so
                        // the `h()` call further down is skipped for this path.
                        codec.z = true;
                    } else {
                        codec.e.stop();
                    }
                }

                stopRunnable.run();

                // `D` is read only after `stopRunnable` has run, so a state change made by that
                // runnable decides which branch follows.
                int state = codec.D;


                // State 7 calls only `f()`. Every other state calls `i(1)`. States 5 and 6 also
                // call `k()`, and only state 6 goes on to `e()`.
                if (state == 7) {
                    codec.f();
                } else {
                    if (!codec.z) {
                        codec.h();
                    }
                    codec.i(1);

                    if (state == 5 || state == 6) {
                        codec.k();
                    }


                    if (state ==
                            6) {
                        codec.e();
                    }
                }
                break;
            }
            case 26: {
                h1.v_2 tracker = (h1.v_2) owner;
                q1_2 consumer = (q1_2) argument;
                Executor executor =
                        (Executor) extra;
                Map<q1_2, Executor> map = tracker.a;
                // Nulls are rejected before `put`, so the map never holds a null consumer or
                // executor. The new consumer is sent the current `b_3` right away.
                Objects.requireNonNull(consumer);
                Objects.requireNonNull(executor);
                map.put(consumer, executor);
                executor.execute(new h0.l1_2(consumer, 8, tracker.b_3));
                break;
            }
            case 27: {
                h1.x_2 encoderInput = (h1.x_2) owner;
                Executor callbackExecutor = (Executor) argument;
                h1.m_2 callback = (h1.m_2) extra;
                h1.z_2 codec = encoderInput.l;
                if (codec.D != 8) {
                    try {
                        callback.getClass();
                        callbackExecutor.execute(new h1.w_2(callback, 1));
                    } catch (RejectedExecutionException e) {
                        db_2.c(codec.a, "Unable to post to the supplied executor.", e);
                    }
                }
                break;
            }

            default:
            {
                hi.c_2 syncHelper = (hi.c_2) owner;
                SurfaceView surfaceView = (SurfaceView) argument;
                com.google.firebase.messaging.g0_2 onSynced = (com.google.firebase.messaging.g0_2) extra;

                syncHelper.getClass();
                AttachedSurfaceControl rootSurfaceControl = surfaceView.getRootSurfaceControl();
                // Does nothing when the view has no root surface control. `onSynced` runs after
                // the surface is added to the group and before the call that follows.
                // SurfaceSyncGroup requires API 34.
                if (rootSurfaceControl != null) {
                    SurfaceSyncGroup surfaceSyncGroup = a0.a_2.i();
                    syncHelper.a = surfaceSyncGroup;
                    v3.b.j(surfaceSyncGroup.add(rootSurfaceControl, new b8.j_2(15)));
                    onSynced.run();
                    e4.q_2.y(rootSurfaceControl, f2.e_2.l());
                }
                break;
            }

        }
    }

}
