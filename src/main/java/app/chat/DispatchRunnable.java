package app.chat;

import app.dispatch.CallbackDispatcher;
import app.dispatch.ConsumerAdapter;
import app.dispatch.EncoderSession;

import app.callback2.ChatController;
import app.callback2.ChatSession;
import app.callback2.Transformer;

import app.callbacks.AppLog;

import app.core.FrameCallback;

import app.device.MainThreadHandlers;

import app.tasks.TaskRunnable;

import app.dispatch3.LocationProvider;

import android.app.Activity;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Size;
import android.view.Surface;
import android.widget.LinearLayout;

import androidx.appcompat.app.e0_2;

import camera.EventPayload;

import com.dorvano.client.layout.fragments.ExpertChatRoomTranslationSettingsActivity;
import com.dorvano.data.TranslationSettings;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.MessageQueueThreadImpl;
import com.facebook.react.common.futures.SimpleSettableFuture;
import com.facebook.react.modules.blob.BlobCollector;
import com.facebook.react.modules.blob.BlobModule;
import com.facebook.react.modules.devloading.DevLoadingModule;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.material.button.MaterialButton;
import com.syvonia.jfkit.data.Blocks;

import app.store.MessageBatch;
import app.store.MessageInsertTask;
import app.store.MessageStore;

import app.sessions.ChatSessionManager;

import app.frames.FrameRequest;
import app.frames.ResultWrapper;

import app.priority.MessagePriority;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.messaging.MessagingClient;
import app.messaging.MessagingService;
import app.messaging.PriorityMessage;

import app.consumers.ActivityConsumer;

import nodes.TaskHandler;

import app.clients.ClientHolder;

import app.connection.ConnectionClient;

import app.config.RenderConfig;

import app.sync.CompletionWaiter;

import app.transitions.ActivityHolder;

import app.results.ResultConsumerHost;

import app.rendering.SurfaceAvailableCallback;
import app.rendering.SurfaceListener;
import app.rendering.SurfaceProvider;
import app.rendering.SurfaceRenderer;

import app.dualrendering.DualRenderState;
import app.dualrendering.DualSurfaceCallback;
import app.dualrendering.DualSurfaceRenderer;

import app.handles.SessionHandle;

import app.threads.ThreadUtils2;

import app.audio.AudioServiceHolder;

import app.requests.TaskRequest;

import app.util.AudioRouteTask;
import app.util.NetworkMonitor;
import app.util.ProtocolConstants;
import app.util.TelephonyCallback;
import app.util.ThreadLooperHandler;
import app.util.ValueCallback2;
import app.util.ValueConsumer;

import app.events.RoomEvent;

/**
 * Runs one deferred action picked by opcode. Target and payload are cast to the types that opcode
 * expects, so a mismatched pair fails with ClassCastException only when run() executes, not at
 * construction.
 */
public final class DispatchRunnable implements Runnable {
    public final int opcode;
    public final Object target;
    public final Object payload;

    public DispatchRunnable(Object obj, int i, Object obj2) {
        this.opcode = i;
        this.target = obj;
        this.payload = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.opcode;
        Object obj = this.target;
        Object obj2 = this.payload;
        // Each opcode runs one deferred action on the bound target with the payload.
        switch (i) {
            case 0:
                ExpertChatRoomTranslationSettingsActivity.showSettings((ExpertChatRoomTranslationSettingsActivity) obj, (TranslationSettings) obj2);
                return;
            case 1:
                ExpertChatRoomTranslationSettingsFragment expertChatRoomTranslationSettingsFragment = (ExpertChatRoomTranslationSettingsFragment) obj;
                TranslationSettings translationSettings = (TranslationSettings) obj2;
                int i2 = AppLog.logLevel;
                AppLog.infoTagged(expertChatRoomTranslationSettingsFragment, String.format(Locale.US, "Translation settings saved. [settings = '%s']", translationSettings));
                // The host activity is closed only while the fragment is attached. A detached
                // fragment just logs the saved settings.
                Activity activity = expertChatRoomTranslationSettingsFragment.getActivity();
                if (activity != null) {
                    activity.finish();
                    return;
                }
                return;
            case 2:
                ExpertChatRoomTranslationSettingsFragment expertChatRoomTranslationSettingsFragment2 = (ExpertChatRoomTranslationSettingsFragment) obj;
                // The saving flag is cleared before the follow-up runnable runs, so that runnable
                // already sees the fragment as not saving.
                expertChatRoomTranslationSettingsFragment2.setSaving(false);
                ((Runnable) obj2).run();
                return;
            case 3:
                BlobCollector.a((ReactApplicationContext) obj, (BlobModule) obj2);
                return;
            case 4:
                ((EventDispatcher) obj).d((EventPayload) obj2);
                return;
            case 5:
                ActivityHolder activityHolder = (ActivityHolder) obj;
                ((TaskRunnable) obj2).run();
                // Zero enter and exit animations apply to the transition the task has just
                // started, so this call must come after the task runs.
                activityHolder.activity.overridePendingTransition(0, 0);
                return;
            case 6:
                ((ValueConsumer) obj).accept(obj2);
                return;
            case 7:
                ((ResultConsumerHost) obj).onResult((RoomEvent) obj2);
                return;
            case 8:
                CompletionWaiter completionWaiter = (CompletionWaiter) obj;
                CountDownLatch countDownLatch = (CountDownLatch) obj2;
                try {
                    MessagingClient messagingClient = completionWaiter.client;
                    PriorityMessage message = messagingClient.message.withPriority(MessagePriority.HIGHEST);
                    MessagingService service = MessagingService.getInstance();
                    service.dispatcher.dispatch(message, 1);
                } catch (Exception unused) {
                }
                // The latch is counted down outside the try block, so a waiter is released even
                // when building or dispatching the message throws.
                countDownLatch.countDown();
                return;
            case 9:
                ((SurfaceRenderer) obj).listeners.add((SurfaceListener) obj2);
                return;
            case 10:
                SurfaceRenderer surfaceRenderer = (SurfaceRenderer) obj;
                SurfaceProvider surfaceProvider = (SurfaceProvider) obj2;
                // The provider receives a ConsumerAdapter tied to this renderer and provider. Its
                // surface is registered with the session before it is recorded in the map.
                Surface providedSurface = surfaceProvider.getSurface(surfaceRenderer.renderConfig, new ConsumerAdapter(surfaceRenderer, 7, surfaceProvider));
                surfaceRenderer.session.registerOutputSurface(providedSurface);
                surfaceRenderer.surfaces.put(surfaceProvider, providedSurface);
                return;
            case 11:
                SurfaceRenderer surfaceRenderer2 = (SurfaceRenderer) obj;
                FrameRequest frameRequest = (FrameRequest) obj2;
                // The input count rises before the state and thread checks, so it stays raised
                // even if a check fails.
                surfaceRenderer2.inputCount++;
                EncoderSession encoderSession = surfaceRenderer2.session;
                ThreadUtils2.checkState((AtomicBoolean) encoderSession.initialized, true);
                ThreadUtils2.checkGlThread((Thread) encoderSession.glThread);
                // The texture is bound to the session's texture id, and its buffer size is set to
                // the requested resolution before a Surface wraps it.
                SurfaceTexture surfaceTexture = new SurfaceTexture(encoderSession.textureId);
                Size size = frameRequest.resolution;
                surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
                Surface surface = new Surface(surfaceTexture);
                RenderConfig renderConfig = surfaceRenderer2.renderConfig;
                frameRequest.setInfoListener(renderConfig, new FrameCallback(surfaceRenderer2, 5, frameRequest));
                frameRequest.provideSurface(surface, renderConfig, new SurfaceAvailableCallback(surfaceRenderer2, frameRequest, surfaceTexture, surface));
                // The frame listener is attached last, after the surface has been offered to the
                // request, and it runs on the renderer's handler.
                surfaceTexture.setOnFrameAvailableListener(surfaceRenderer2, surfaceRenderer2.handler);
                return;
            case 12:
                ((ActivityConsumer) ((AtomicReference) obj2).get()).accept(new ResultWrapper((SurfaceProvider) obj));
                return;
            case 13:
                JobService jobService = (JobInfoSchedulerService) obj;
                int i4 = JobInfoSchedulerService.a;
                // Passing false marks the job done without asking for a reschedule.
                jobService.jobFinished((JobParameters) obj2, false);
                return;
            case 14:
                DualSurfaceRenderer dualSurfaceRenderer = (DualSurfaceRenderer) obj;
                FrameRequest frameRequest2 = (FrameRequest) obj2;
                // As in the single-surface path, the count rises before the checks run.
                dualSurfaceRenderer.inputCount++;
                DualRenderState dualRenderState = dualSurfaceRenderer.renderState;
                boolean primary = frameRequest2.primary;
                Size size2 = frameRequest2.resolution;
                ThreadUtils2.checkState((AtomicBoolean) dualRenderState.initialized, true);
                ThreadUtils2.checkGlThread((Thread) dualRenderState.glThread);
                // Primary requests use the primary texture id. Every other request uses the
                // secondary one.
                SurfaceTexture surfaceTexture2 = new SurfaceTexture(primary ? dualRenderState.primaryTextureId : dualRenderState.secondaryTextureId);
                surfaceTexture2.setDefaultBufferSize(size2.getWidth(), size2.getHeight());
                Surface surface2 = new Surface(surfaceTexture2);
                frameRequest2.provideSurface(surface2, dualSurfaceRenderer.renderConfig, new DualSurfaceCallback(dualSurfaceRenderer, surfaceTexture2, surface2));
                // The primary path returns early, so only the secondary texture gets a
                // frame-available listener.
                if (primary) {
                    dualSurfaceRenderer.primaryTexture = surfaceTexture2;
                    return;
                }
                dualSurfaceRenderer.secondaryTexture = surfaceTexture2;
                surfaceTexture2.setOnFrameAvailableListener(dualSurfaceRenderer, dualSurfaceRenderer.handler);
                return;
            case 15:
                DualSurfaceRenderer dualSurfaceRenderer2 = (DualSurfaceRenderer) obj;
                SurfaceProvider surfaceProvider2 = (SurfaceProvider) obj2;
                Surface providedSurface2 = surfaceProvider2.getSurface(dualSurfaceRenderer2.renderConfig, new ConsumerAdapter(dualSurfaceRenderer2, 8, surfaceProvider2));
                dualSurfaceRenderer2.renderState.registerOutputSurface(providedSurface2);
                dualSurfaceRenderer2.surfaces.put(surfaceProvider2, providedSurface2);
                return;
            case 16:
                MaterialButton materialButton = (MaterialButton) obj;
                Runnable runnable = (Runnable) obj2;
                int[] iArr = MaterialButton.N;
                // The caller's action runs first. Pending layout params are then applied once and
                // cleared, and a layout pass is requested either way.
                runnable.run();
                LinearLayout.LayoutParams layoutParams = materialButton.C;
                if (layoutParams != null) {
                    materialButton.setLayoutParams(layoutParams);
                    materialButton.C = null;
                    materialButton.z = -2.1474836E9f;
                }
                materialButton.requestLayout();
                return;
            case 17:
                Context context = (Context) obj;
                AudioRouteTask audioRouteTask = (AudioRouteTask) obj2;
                // The AudioManager is stored in the shared holder before the route task starts.
                AudioServiceHolder.audioManager = (AudioManager) context.getSystemService("audio");
                audioRouteTask.start();
                return;
            case 18:
                ((TaskHandler) obj).handle((TaskRequest) obj2);
                return;
            case 19:
                DevLoadingModule.a((DevLoadingModule) obj, (String) obj2);
                return;
            case 20:
                androidx.recyclerview.widget.b holder = (androidx.recyclerview.widget.b) obj;
                // The transformed value replaces the stored one even when the post below is
                // skipped.
                Object transformed = ((Transformer) obj2).transform(holder.f);
                holder.f = transformed;
                ValueCallback2 valueCallback = new ValueCallback2(holder, transformed, 1);
                ThreadLooperHandler looperHandler = (ThreadLooperHandler) holder.b_3;
                // Only post while the looper's thread is still running.
                if (looperHandler.handler.getLooper().getThread().isAlive()) {
                    looperHandler.post(valueCallback);
                }
                return;
            case 21:
                NetworkMonitor networkMonitor = (NetworkMonitor) obj;
                Context context2 = (Context) obj2;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                // Each run registers a new connectivity receiver for the monitor. None is
                // unregistered here.
                context2.registerReceiver(new e0_2(5, networkMonitor), intentFilter);
                return;
            case 22:
                e0_2 receiver = (e0_2) obj;
                Context context3 = (Context) obj2;
                NetworkMonitor networkMonitor2 = (NetworkMonitor) receiver.b_3;
                ConnectivityManager connectivityManager = (ConnectivityManager) context3.getSystemService("connectivity");
                // Maps the active network's type and subtype to a network type code.
                int i5 = 0;
                if (connectivityManager != null) {
                    try {
                        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        // No active network, or one that is not connected, gives code 1.
                        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                            i5 = 1;
                        } else {
                            int type = activeNetworkInfo.getType();
                            // Network types 1, 6 and 9 are Wi-Fi, WiMAX and Ethernet. Types 0, 4
                            // and 5 are mobile variants that are resolved by subtype, and any
                            // other type gives code 8.
                            if (type == 1) {
                                i5 = 2;
                            } else if (type == 6) {
                                i5 = 5;
                            } else if (type == 9) {
                                i5 = 7;
                            } else if (type != 0 && type != 4 && type != 5) {
                                i5 = 8;
                            } else {
                                // Subtypes are TelephonyManager network types. GPRS and EDGE give
                                // 3, LTE (13) shares code 5 with WiMAX, IWLAN (18) shares code 2
                                // with Wi-Fi, and unknown subtypes give 6.
                                switch (activeNetworkInfo.getSubtype()) {
                                    case 1:
                                    case 2:
                                        i5 = 3;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 14:
                                    case 15:
                                    case 17:
                                        i5 = 4;
                                        break;
                                    case 13:
                                        i5 = 5;
                                        break;
                                    case 16:
                                    case 19:
                                    default:
                                        i5 = 6;
                                        break;
                                    case 18:
                                        i5 = 2;
                                        break;
                                    case 20:
                                        if (Build.VERSION.SDK_INT >= 29) {
                                            i5 = 9;
                                            break;
                                        }
                                        break;
                                }
                            }
                        }
                    } catch (SecurityException unused2) {
                    }
                }
                // On API 31 and later, code 5 is not reported directly. A TelephonyCallback on the
                // monitor's executor is registered and then unregistered instead, and only a
                // RuntimeException leads to reporting 5.
                if (Build.VERSION.SDK_INT >= 31 && i5 == 5) {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context3.getSystemService("phone");
                        // getClass() on a missing TelephonyManager throws NullPointerException.
                        // That is a RuntimeException, so it ends in the fallback that reports 5.
                        telephonyManager.getClass();
                        TelephonyCallback callback = new TelephonyCallback(networkMonitor2);
                        telephonyManager.registerTelephonyCallback((Executor) networkMonitor2.executor, callback);
                        telephonyManager.unregisterTelephonyCallback(callback);
                        return;
                    } catch (RuntimeException unused3) {
                        networkMonitor2.updateNetworkType(5);
                        return;
                    }
                } else {
                    networkMonitor2.updateNetworkType(i5);
                    return;
                }
            case 23:
                MessageQueueThreadImpl.a((SimpleSettableFuture) obj, (Callable) obj2);
                return;
            case 24:
                ClientHolder clientHolder = (ClientHolder) obj;
                SessionHandle handle = (SessionHandle) obj2;
                ((ConnectionClient) clientHolder.client).sessionListener.onSessionChanged(handle);
                return;
            case 25:
                ChatSessionManager chatSessionManager = (ChatSessionManager) obj;
                SessionHandle sessionHandle = (SessionHandle) obj2;
                int i6 = ProtocolConstants.version;
                ChatController chatController = chatSessionManager.controller;
                ChatSession chatSession = chatController.session;
                chatSession.sessionHandle = sessionHandle;
                // The handle is stored on the session before event 25 goes out to the listeners.
                chatSession.listeners.sendEvent(25, new CallbackDispatcher(10, sessionHandle));
                return;
            case 26:
                ChatSessionManager chatSessionManager2 = (ChatSessionManager) obj;
                String str = (String) obj2;
                int i7 = ProtocolConstants.version;
                MessageStore messageStore = chatSessionManager2.controller.session.messageStore;
                // Every inserted string gets a fresh batch from the store.
                MessageBatch batch = messageStore.createBatch();
                messageStore.insert(batch, 1019, new MessageInsertTask(batch, str, 1));
                return;
            case 27:
                LocationProvider locationProvider = (LocationProvider) obj;
                com.syvonia.jfkit.data.Error error = (com.syvonia.jfkit.data.Error) obj2;
                ArrayList arrayList = new ArrayList();
                // Opcode 28 runs on the main thread while this thread waits. The completions
                // collected into the list are then called here, on the calling thread, with the
                // error and false.
                MainThreadHandlers.runOnMainThreadAndWait(new DispatchRunnable(locationProvider, 28, arrayList), true);
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    ((Blocks.Completion) it.next()).b(error, false);
                }
                return;
            case 28:
                LocationProvider.drainCompletions((LocationProvider) obj, (ArrayList) obj2);
                return;
            default:
                // Any opcode outside 0 to 28, negative ones included, requests a location with the
                // payload as its completion.
                LocationProvider.requestLocation((LocationProvider) obj, (Blocks.Completion) obj2);
                return;
        }
    }
}
