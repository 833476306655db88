package com.dorvano.client.dependencies.webrtc.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.camera2.CameraDevice;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat;
import androidx.camera.core.impl.DeferrableSurface$SurfaceClosedException;

import com.dorvano.assistance.CompletionForwarder;
import com.dorvano.assistance.drawings.shapes.flat.TextShape;
import com.dorvano.client.dependencies.webrtc.views.BoardTextHandler;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.layout.activities.ActivityBlock;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.fragments.common.ChatFragment;
import com.dorvano.client.layout.fragments.customer.CustomerChatFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.client.layout.fragments.expert.ExpertMediaFragment;
import com.dorvano.core.deeplinks.AppLink;
import com.dorvano.core.managers.PayloadBlock;
import com.dorvano.core.managers.ResultForwarder;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatRoom;
import com.dorvano.data.Company;
import com.dorvano.data.TranslationSettings;
import com.dorvano.network.http.ApiClient;
import com.dorvano.network.http.Credentials;
import com.dorvano.network.http.HttpClient;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketEvent;
import com.dorvano.roots.AppRoot;
import com.dorvano.roots.BaseFragment;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Utilities;

import h0.l2_2;
import h0.m2_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import y.m1_2;
import y.n1_2;
import y.v1_2;

import yf.db_2;
import yf.ef_2;
import yf.qe_2;
import yf.xc_2;

import zf.u5;

import app.auth.CustomerNetworkManager;
import app.auth.ExpertNetworkManager;
import app.selsano.BoardShapeTarget;
import app.selsano.BoardShapeTargetV2;
import app.selsano.SelsaNoTool;
import app.selsano.Point3DHandler;
import app.selsano.Shape3DCreatorV1;
import app.selsano.Shape3DCreatorV2;
import app.selsano.ShapeCreatorListener;
import dispatch.ConnectTask;
import dispatch.LogHelpers;
import dispatch.UiTask;
import drawing.TextRequestCallback;
import errors.ErrorCode;
import errors.Errors;
import app.calls.CustomerInvitation;
import json.JsonBlock;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import logging.TaggedBlock;
import parameters.InvitationParameters;
import app.device.FileUtils;
import app.device.JsonUtils;

/**
 * One class serves many callback interfaces. Methods that switch read kind to pick a branch; the
 * others ignore it. Each branch casts the four Object fields to its own types, so the constructor
 * arguments must match the branch that will run, or the cast throws ClassCastException.
 */
public final class QueuePinFailureBlock implements Blocks.CompletionBlock, Blocks.FailureBlock, Utilities.IfLetBlock,
        Blocks.BlockWithBoolean, Blocks.SuccessBlock, Blocks.BlockWithObject, ShapeCreatorListener, Executor.ExecutorBlock,
        t4.l_2, m0.a_2, s1.g_2 {
    // Selects which of the merged blocks this instance runs.
    public final int kind;
    public final Object subject;
    public final Object key;
    public final Object owner;
    public final Object extra;

    /**
     * Fixes kind at 1 and lays the fields out as i() reads them: log tag, weak activity, company,
     * queue PIN.
     */
    public QueuePinFailureBlock(LogTagSupplier logTag, WeakReference<CustomerActivity> weakActivity, Company company, String queuePin) {
        this.kind = 1;
        this.subject = logTag;
        this.owner = weakActivity;
        this.extra = company;
        this.key = queuePin;
    }

    /**
     * This constructor and the two below differ only in parameter order and static types. Each
     * stores values by field name, so a call site must put each value where the target branch
     * reads it.
     */
    public QueuePinFailureBlock(String key, Object owner, Object subject, Object extra, int kind) {
        this.kind = kind;
        this.key = key;
        this.owner = owner;
        this.subject = subject;
        this.extra = extra;
    }

    public QueuePinFailureBlock(Object owner, Object subject, Object key, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.subject = subject;
        this.key = key;
        this.extra = extra;
    }

    public QueuePinFailureBlock(Object owner, String key, Cloneable subject, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.key = key;
        this.subject = subject;
        this.extra = extra;
    }

    /**
     * Matches the layout read by a_4 cases 4 and 5: log tag in subject, an id in key, a weak
     * fragment reference in owner.
     */
    public QueuePinFailureBlock(LogTagSupplier logTag, String reportId, WeakReference<ExpertChatRoomFragment> reference, Object title, int code) {
        this.kind = code;
        this.subject = logTag;
        this.key = reportId;
        this.owner = reference;
        this.extra = title;
    }

    /**
     * Both arrays must be non-null and hold at least one slot. continuation[0] must already be set
     * when this runs.
     */
    @Override
    public void c(boolean success, Object item, Throwable error) {
        String[] idHolder = (String[]) this.owner;
        LogTagSupplier logTag = (LogTagSupplier) this.subject;
        String sessionRequestID = (String) this.key;
        AsynchronousBlockOperation[] continuation = (AsynchronousBlockOperation[]) this.extra;
        String id = (String) item;
        // Only success writes idHolder[0]. After a failure it keeps whatever it held before,
        // possibly null.
        if (success) {
            idHolder[0] = id;
        } else {
            Locale locale = Locale.US;
            LogHelpers.logError("Failed to upload the taken picture failed. [", sessionRequestID, "]", logTag);
        }
        // Runs on both outcomes, so the waiting operation always continues whether or not the
        // upload worked.
        continuation[0].f();
    }

    /**
     * The activity comes from a weak reference and may already be gone, so the value passed on can
     * be null.
     */
    @Override
    public void i(Throwable throwable) {
        LogTagSupplier logTag = (LogTagSupplier) this.subject;
        Reference activityHolder = (WeakReference) this.owner;
        Company company = (Company) this.extra;
        String queuePin = (String) this.key;
        int code = CustomerActivity.UNSET_CODE;
        AppLog.error(logTag, "Company queue PIN refused.");
        Utilities.i((CustomerActivity) activityHolder.get(), new ActivityBlock(5, company, queuePin, throwable), null);
    }

    /**
     * Kind 15 initialises a processing session. Every other kind opens a capture session through
     * the opener in owner.
     */
    @Override
    public wh.p_2 apply(Object item) throws InterruptedException, ExecutionException {
        switch (kind) {
            case 15:
                {
                    n1_2 processingSession = (n1_2) this.owner;
                    m2_2 sessionConfig = (m2_2) this.subject;
                    CameraDevice cameraDevice = (CameraDevice) this.key;
                    v1_2 opener = (v1_2) this.extra;
                    List surfaces = (List) item;
                    java.util.concurrent.Executor executor = processingSession.c;
                    int sessionId = processingSession.o;
                    db_2.a("ProcessingCaptureSession", "-- getSurfaces done, start init (id=" + sessionId + ")");
                    wh.p_2 future;
                    // When state j is 5, the attempt stops with an IllegalStateException before
                    // any surface is touched.
                    if (processingSession.j == 5) {
                        IllegalStateException exception = new IllegalStateException("SessionProcessorCaptureSession is closed.");
                        future = new m0.m_2(1, exception);
                    } else if (surfaces.contains(null)) {
                        h0.x0_2 surface = (h0.x0_2) sessionConfig.b().get(surfaces.indexOf(null));
                        DeferrableSurface$SurfaceClosedException exception = new DeferrableSurface$SurfaceClosedException("Surface closed",
                                surface);
                        future = new m0.m_2(1, exception);
                    } else {
                        h0.h_2 previewOutputConfig = null;
                        h0.h_2 captureOutputConfig = null;
                        h0.h_2 imageAnalysisOutputConfig = null;
                        // Classifies each surface by its class tag j. f0.b1_2 and v0.c_2 go to
                        // preview, f0.q0_2 to capture and f0.h0_2 to analysis. Other tags are
                        // ignored, and a later surface with the same tag replaces an earlier one.
                        for (int index = 0; index < sessionConfig.b().size(); index++) {
                            h0.x0_2 deferrableSurface = (h0.x0_2) sessionConfig.b().get(index);
                            boolean isPreview = Objects.equals(deferrableSurface.j, f0.b1_2.class);
                            int format = deferrableSurface.i;
                            Size size = deferrableSurface.h;
                            if (!isPreview && !Objects.equals(deferrableSurface.j, v0.c_2.class)) {
                                if (Objects.equals(deferrableSurface.j, f0.q0_2.class)) {
                                    Surface surface = (Surface) deferrableSurface.c().get();
                                    captureOutputConfig = new h0.h_2(surface, size, format);
                                    continue;
                                }
                                if (Objects.equals(deferrableSurface.j, f0.h0_2.class)) {
                                    Surface surface = (Surface) deferrableSurface.c().get();
                                    imageAnalysisOutputConfig = new h0.h_2(surface, size, format);
                                }
                            } else {
                                Surface surface = (Surface) deferrableSurface.c().get();
                                previewOutputConfig = new h0.h_2(surface, size, format);
                            }
                        }
                        h0.j_2 postviewConfig = sessionConfig.b;
                        h0.x0_2 postviewSurface;
                        h0.h_2 postviewOutputConfig;
                        if (postviewConfig != null) {
                            postviewSurface = postviewConfig.a;
                            Surface surface = (Surface) postviewSurface.c().get();
                            Size size = postviewSurface.h;
                            int format = postviewSurface.i;
                            postviewOutputConfig = new h0.h_2(surface, size, format);
                        } else {
                            postviewSurface = null;
                            postviewOutputConfig = null;
                        }
                        // State becomes 2 before the surfaces are taken.
                        processingSession.j = 2;
                        // The postview surface goes only into this local copy, not into
                        // processingSession.f. If any surface is already closed, the attempt ends
                        // here with that exception and initSession never runs.
                        try {
                            ArrayList sessionSurfaces = new ArrayList<>(processingSession.f);
                            if (postviewSurface != null) {
                                sessionSurfaces.add(postviewSurface);
                            }
                            xc_2.b(sessionSurfaces);
                        } catch (DeferrableSurface$SurfaceClosedException exception) {
                            return new m0.m_2(1, exception);
                        }
                        db_2.g("ProcessingCaptureSession", "== initSession (id=" + sessionId + ")");
                        m2_2 processorConfig;
                        try {
                            // The result is stored in processingSession.i as well as returned.
                            processorConfig = processingSession.i = processingSession.a.d(processingSession.b,
                                    new h0.i_2(previewOutputConfig, captureOutputConfig, imageAnalysisOutputConfig, postviewOutputConfig));
                        } catch (Throwable throwable) {
                            // Undoes the step above before rethrowing. xc_2.a gets
                            // processingSession.f, and the postview surface is handled on its own
                            // because it was only in the local copy.
                            db_2.c("ProcessingCaptureSession", "initSession failed", throwable);
                            xc_2.a(processingSession.f);
                            if (postviewSurface != null) {
                                postviewSurface.b();
                            }
                            throw throwable;
                        }
                        List processorSurfaces = processorConfig.b();
                        boolean transformable = false;
                        // The listener on the first processor surface uses the qe_2.a() executor,
                        // not the session executor, and carries the postview surface.
                        m0.k.f(((h0.x0_2) processorSurfaces.get(0)).e).a(new w7.c_2(processingSession, 11, postviewSurface), qe_2.a());
                        // Every processor surface is added to the static set n1_2.p and gets its
                        // own listener on the session executor.
                        for (h0.x0_2 deferrableSurface : (List<h0.x0_2>) processingSession.i.b()) {
                            n1_2.p.add(deferrableSurface);
                            m0.k.f(deferrableSurface.e).a(new r0.h_2(deferrableSurface, 2), executor);
                        }
                        // Copies the original config, then clears the builder's a list and the set
                        // in b.d, then adds the processor config. The outgoing config therefore
                        // carries the processor's surfaces instead of the original ones.
                        l2_2 sessionConfigBuilder = new l2_2();
                        sessionConfigBuilder.a(sessionConfig);
                        sessionConfigBuilder.a.clear();
                        ((HashSet) sessionConfigBuilder.b.d).clear();
                        sessionConfigBuilder.a(processingSession.i);
                        // transformable never leaves false, so the condition holds only when both
                        // builder flags l and k are set.
                        ef_2.a("Cannot transform the SessionConfig",
                                sessionConfigBuilder.l && sessionConfigBuilder.k ? true : transformable);
                        m2_2 sessionConfigToProcess = sessionConfigBuilder.b();
                        y.c1_2 captureSession = processingSession.e;
                        future = captureSession.b(sessionConfigToProcess, cameraDevice, opener);
                        m0.k.a(future, new ji.k(processingSession), executor);
                    }
                    return future;
                }
            default:
                {
                    v1_2 opener = (v1_2) this.owner;
                    CameraDevice cameraDevice = (CameraDevice) this.subject;
                    a0.u_2 config = (a0.u_2) this.key;
                    List surfaces = (List) this.extra;
                    List openedSurfaces = (List) item;
                    // When opener.v.b_3 is set, k() runs on every session from opener.b.t() before
                    // opening. The loop bound is the size taken before the loop starts.
                    if (opener.v.b_3) {
                        ArrayList sessions = opener.b.t();
                        int size = sessions.size();
                        int index = 0;
                        while (index < size) {
                            Object session = sessions.get(index);
                            index++;
                            ((v1_2) session).k();
                        }
                    }
                    opener.m("start openCaptureSession");
                    Object lock;
                    lock = opener.a;
                    wh.p_2 future;
                    // Locks are taken in the order opener.a, then repository.c. Any other path
                    // that takes both must use the same order, or the two can deadlock.
                    synchronized (lock) {
                        // A disabled opener yields a CancellationException and is not registered
                        // in the repository.
                        if (opener.m) {
                            CancellationException exception = new CancellationException("Opener is disabled");
                            future = new m0.m_2(1, exception);
                        } else {
                            m1_2 repository = opener.b;
                            synchronized (repository.c) {
                                ((LinkedHashSet) repository.f).add(opener);
                            }
                            Handler handler = opener.c;
                            ji.k callbackHolder = new ji.k();
                            // API 28 and later get z.l_2 built from the device alone. Older levels
                            // get z.k with the opener's handler wrapped in z.m_2.
                            if (Build.VERSION.SDK_INT >= 28) {
                                callbackHolder.a = new z.l_2(Objects.requireNonNull(cameraDevice), null);
                            } else {
                                callbackHolder.a = new z.k(cameraDevice, new z.m_2(handler));
                            }
                            // Builds a kind 16 instance laid out as o() expects: opener, surfaces,
                            // callback holder, config. The future is kept in opener.h before the
                            // listener is attached.
                            m0.k.a(opener.h = u5.a(new QueuePinFailureBlock(opener, surfaces, callbackHolder, config, 16)),
                                    new ih.b0_2(opener), qe_2.a());
                            future = m0.k.f(opener.h);
                        }
                    }
                    return future;
                }
        }
    }

    /**
     * The viewport in extra, when present, overrides the size in parameters e and f. If either
     * bound is Integer.MAX_VALUE, no pixel limit applies.
     */
    @Override
    public sh.c1_2 g(int groupIndex, s3.q0_2 trackGroup, int[] formatSupport) {
        t4.i_2 parameters = (t4.i_2) this.owner;
        String label = (String) this.key;
        int[] adaptationSupport = (int[]) this.subject;
        Point viewportSize = (Point) this.extra;
        int support = adaptationSupport[groupIndex];
        int width;
        if (viewportSize != null) {
            width = viewportSize.x;
        } else {
            width = parameters.e;
        }
        int height;
        if (viewportSize != null) {
            height = viewportSize.y;
        } else {
            height = parameters.f;
        }
        boolean allowRotation = parameters.h;
        int maxPixels;
        if (width != Integer.MAX_VALUE && height != Integer.MAX_VALUE) {
            maxPixels = Integer.MAX_VALUE;
            // Looks for the smallest pixel count among tracks that reach 98% of the size the
            // format would scale to within the bounds. Tracks with a non-positive width or height
            // are skipped here.
            for (int trackIndex = 0; trackIndex < trackGroup.a; trackIndex++) {
                s3.o_2 format = trackGroup.d[trackIndex];
                int formatWidth = format.u;
                int formatHeight = format.v;
                if (formatWidth > 0 && formatHeight > 0) {
                    int maxHeight;
                    int maxWidth;
                    // With rotation allowed and orientations differing, the bounds swap. For
                    // example, a 720x1280 format in a 1920x1080 viewport is measured against 1080
                    // wide by 1920 high.
                    if (allowRotation && (formatWidth > formatHeight ? 1 : 0) != (width > height ? 1 : 0)) {
                        maxHeight = width;
                        maxWidth = height;
                    } else {
                        maxWidth = width;
                        maxHeight = height;
                    }
                    int widthProduct = formatWidth * maxHeight;
                    int heightProduct = formatHeight * maxWidth;
                    Point scaledPoint;
                    if (widthProduct >= heightProduct) {
                        scaledPoint = new Point(maxWidth, v3.z_2.f(heightProduct, formatWidth));
                    } else {
                        scaledPoint = new Point(v3.z_2.f(widthProduct, formatHeight), maxHeight);
                    }
                    int trackWidth = format.u;
                    int pixelCount = trackWidth * formatHeight;
                    // The 0.98 factor tolerates slightly small tracks. A scaled width of 1920
                    // needs a track at least 1881 wide, since (int)(1920*0.98) = 1881.
                    if (trackWidth >= (int) (scaledPoint.x * 0.98F) && formatHeight >= (int) (scaledPoint.y * 0.98F)
                            && pixelCount < maxPixels) {
                        maxPixels = pixelCount;
                    }
                }
            }
        } else {
            maxPixels = Integer.MAX_VALUE;
        }
        sh.i0 sufficientSizes = sh.l0_2.o();
        for (int trackIndex = 0; trackIndex < trackGroup.a; trackIndex++) {
            s3.o_2 format = trackGroup.d[trackIndex];
            int formatWidth = format.u;
            int formatHeight;
            int pixelCount;
            // A dimension of -1 gives a pixel count of -1. Such a track passes only when there is
            // no limit.
            if (formatWidth != -1 && (formatHeight = format.v) != -1) {
                pixelCount = formatWidth * formatHeight;
            } else {
                pixelCount = -1;
            }
            boolean hasMinSize = maxPixels == Integer.MAX_VALUE || pixelCount != -1 && pixelCount <= maxPixels;
            // Adds one entry per track, in track order. formatSupport is indexed by trackIndex, so
            // its length must cover trackGroup.a.
            sufficientSizes.a(new t4.n_2(groupIndex, trackGroup, trackIndex, parameters, formatSupport[trackIndex], label,
                    support, hasMinSize));
        }
        return sufficientSizes.g();
    }

    /**
     * Java monitors are reentrant, so the three nested blocks on captureSession.a act as a single
     * lock.
     */
    @Override
    public Object o(androidx.concurrent.futures.b completer) throws CameraAccessExceptionCompat,
            DeferrableSurface$SurfaceClosedException {
        v1_2 captureSession = (v1_2) this.owner;
        List surfaces = (List) this.subject;
        ji.k callbackHolder = (ji.k) this.key;
        a0.u_2 config = (a0.u_2) this.extra;
        String description;
        synchronized (captureSession.a) {
            synchronized (captureSession.a) {
                synchronized (captureSession.a) {
                    // Releases any previously configured surfaces before taking the new ones, so a
                    // session never holds both lists.
                    List configuredSurfaces = captureSession.k_2;
                    if (configuredSurfaces != null) {
                        xc_2.a(configuredSurfaces);
                        captureSession.k_2 = null;
                    }
                }
                xc_2.b(surfaces);
                captureSession.k_2 = surfaces;
            }
            // The completer may be set only once. A second call on the same session fails this
            // check.
            ef_2.f("The openCaptureSessionCompleter can only set once!", captureSession.i == null);
            captureSession.i = completer;
            ((z.k) callbackHolder.a).i(config);
            description = "openCaptureSession[session=" + captureSession + "]";
        }
        return description;
    }

    @Override
    public void a_4(Object item) {
        int kind = this.kind;
        InputStream stream = null;
        Object extra = this.extra;
        Object subject = this.subject;
        Object owner = this.owner;
        Object key = this.key;
        switch (kind) {
            case 2:
                {
                    Uri uri = (Uri) owner;
                    LogTagSupplier logTag = (LogTagSupplier) subject;
                    ChatMessage message = (ChatMessage) key;
                    Hook hook = (Hook) extra;
                    File file = (File) item;
                    int flag = CustomerChatFragment.DEFAULT_FLAG;
                    Context context = AppRoot.getContext();
                    ConnectTask task = new ConnectTask(10, logTag, message, uri);
                    com.google.firebase.messaging.o_2 failureHandler = new com.google.firebase.messaging.o_2(12, uri, file, task);
                    // When the content cannot be opened, the failure handler receives the
                    // exception and stream stays null, so nothing is copied.
                    try {
                        stream = context.getContentResolver().openInputStream(uri);
                    } catch (FileNotFoundException exception) {
                        failureHandler.i(exception);
                    }
                    // Copies the picked content into the target file.
                    boolean copied;
                    if (stream == null) {
                        copied = false;
                    } else {
                        // Copies in 8192-byte chunks. Copy errors go to the same failure handler.
                        copied = FileUtils.copyStream(stream, file, new byte[8192], failureHandler);
                        try {
                            stream.close();
                        } catch (IOException exception) {
                            AppLog.errorWithTag("Files", "Failed to close input stream.");
                        }
                    }
                    // The hook receives the file only after a full copy. Otherwise any partly
                    // written file is deleted so it is never left behind.
                    if (copied) {
                        hook.b(file);
                    } else if (file.exists()) {
                        file.delete();
                    }
                    return;
                }
            case 4:
                {
                    LogTagSupplier logTag = (LogTagSupplier) subject;
                    String roomId = (String) key;
                    Reference reference = (WeakReference) owner;
                    String text = (String) extra;
                    ChatRoom room = (ChatRoom) item;
                    int flag = ExpertChatRoomFragment.DEFAULT_FLAG;
                    int level = AppLog.DEFAULT_LEVEL;
                    Locale locale = Locale.US;
                    AppLog.info(logTag, "Entered in chat room. [" + roomId + "]");
                    // The fragment is held weakly and may be gone. In that case the room is logged
                    // but not shown.
                    BaseFragment fragment = (ExpertChatRoomFragment) reference.get();
                    if (fragment != null) {
                        int fragmentFlag = ExpertChatRoomFragment.DEFAULT_FLAG;
                        fragment.performOnMain(new UiTask(16, fragment, text, room));
                    }
                    return;
                }
            case 5:
                {
                    LogTagSupplier logTag = (LogTagSupplier) subject;
                    String quoteId = (String) key;
                    Reference reference = (WeakReference) owner;
                    List messages = (List) extra;
                    ChatMessage quoteMessage = (ChatMessage) item;
                    int flag = ExpertChatRoomFragment.DEFAULT_FLAG;
                    int level = AppLog.DEFAULT_LEVEL;
                    Locale locale = Locale.US;
                    AppLog.info(logTag, "Quote context fetched. [quoteID = '" + quoteId + "']");
                    ChatFragment fragment = (ExpertChatRoomFragment) reference.get();
                    if (fragment != null) {
                        int fragmentFlag = ExpertChatRoomFragment.DEFAULT_FLAG;
                        fragment.setContextMessages(messages);
                        // The id set is filled from the same list passed to setContextMessages, so
                        // the two stay aligned.
                        HashSet ids = new HashSet<>(messages.size());
                        for (ChatMessage message : (List<ChatMessage>) messages) {
                            ids.add(message.getId());
                        }
                        fragment.setContextMessageIds(ids);
                    }
                    return;
                }
            case 6:
                {
                    Object[] arguments = new Object[2];
                    arguments[0] = (String) key;
                    AppLink link = (AppLink) owner;
                    Hook hook = (Hook) subject;
                    Hook operationHook = (Hook) extra;
                    InvitationParameters parameters = (InvitationParameters) item;
                    arguments[1] = parameters;
                    int level = AppLog.DEFAULT_LEVEL;
                    Locale locale = Locale.US;
                    AppLog.infoWithTag("AppLinks",
                            String.format(locale, "Fetched invitation parameters. [code = '%s'; parameters = '%s']", arguments));
                    CustomerInvitation invitation = new CustomerInvitation(link, parameters);
                    AppLog.infoWithTag("AppLinks",
                            String.format(locale,
                            "Customer invitation generated from fetched parameters. [invitation = '%s']", invitation));
                    hook.b(invitation);
                    // The operation held by operationHook is passed on only after the invitation
                    // has been delivered to hook.
                    AsynchronousBlockOperation.w((AsynchronousBlockOperation) operationHook.a());
                    return;
                }
            case 7:
                {
                    Shape3DCreatorV1 creator = (Shape3DCreatorV1) owner;
                    String text = (String) key;
                    Geometry.Point point = (Geometry.Point) subject;
                    Point3DHandler handler = (Point3DHandler) extra;
                    BoardShapeTarget target = (BoardShapeTarget) item;
                    // The callback holds the creator weakly, so a pending text request does not
                    // keep the creator alive.
                    WeakReference reference = new WeakReference<>(creator);
                    TextRequestCallback callback = new TextRequestCallback(reference, 3, handler);
                    ((BoardView) target).requestFlatText(text, point, callback);
                    return;
                }
            case 9:
                {
                    Shape3DCreatorV2 creator = (Shape3DCreatorV2) owner;
                    String text = (String) key;
                    Geometry.Point point = (Geometry.Point) subject;
                    BoardTextHandler handler = (BoardTextHandler) extra;
                    BoardShapeTargetV2 target = (BoardShapeTargetV2) item;
                    // The callback holds the creator weakly, as in case 7.
                    WeakReference reference = new WeakReference<>(creator);
                    TextRequestCallback callback = new TextRequestCallback(reference, 6, handler);
                    ((BoardView) target).requestText(text, point, callback);
                    return;
                }
            case 10:
                {
                    String userId = (String) key;
                    String token = (String) owner;
                    String companyId = (String) subject;
                    Blocks.SimpleCompletion completion = (Blocks.SimpleCompletion) extra;
                    HttpClient client = (ApiClient) ((CustomerNetworkManager) item).getHttpClient();
                    Credentials credentials = new Credentials(userId, token);
                    CompletionForwarder successBlock = new CompletionForwarder(completion, 1);
                    CompletionForwarder failureBlock = new CompletionForwarder(completion, 2);
                    Locale locale = Locale.US;
                    client.sendRequest(h0.f0_2.j("company/", companyId, "/skinapp"), credentials.toHeaders(), null,
                            new Blocks.Completion<>(successBlock, failureBlock));
                    return;
                }
            case 11:
                {
                    String userId = (String) key;
                    String token = (String) owner;
                    List files = (List) subject;
                    Blocks.SimpleCompletion completion = (Blocks.SimpleCompletion) extra;
                    HttpClient client = (ApiClient) ((CustomerNetworkManager) item).getHttpClient();
                    Credentials credentials = new Credentials(userId, token);
                    // An empty list completes with MISSING_DATA and sends no request.
                    if (files.size() == 0) {
                        completion.d(Errors.make(ErrorCode.MISSING_DATA, "The list of files is empty.", null), true);
                    } else {
                        JSONObject object = JsonUtils.buildObject(new JsonBlock(3, files));
                        // A null or empty JSON object completes with JSON_CONVERSION_ERROR instead
                        // of sending an empty report.
                        if (object != null && object.length() != 0) {
                            client.sendRequest("report/bug", credentials.toHeaders(), HttpClient.jsonBody(object),
                                    new Blocks.Completion<>(new CompletionForwarder(completion, 3),
                                    new CompletionForwarder(completion, 4)));
                        } else {
                            completion.d(Errors.make(ErrorCode.JSON_CONVERSION_ERROR, "Failed to prepare JSON object.", null),
                                    true);
                        }
                    }
                    return;
                }
            case 12:
                {
                    String roomId = (String) key;
                    TranslationSettings settings = (TranslationSettings) owner;
                    LogTagSupplier logTag = (LogTagSupplier) subject;
                    Blocks.Completion completion = (Blocks.Completion) extra;
                    SocketEmitter emitter = ((ExpertNetworkManager) item).getSocketEmitter();
                    Blocks.Completion socketCompletion = new Blocks.Completion<>(new ResultForwarder(logTag, roomId,
                            completion, 13), new ResultForwarder(logTag, roomId, completion, 15));
                    emitter.emit(SocketEvent.EXPERT_CHAT_ROOM_SAVE_TRANSLATION_SETTINGS,
                            new PayloadBlock(settings, 7, roomId), TranslationSettings.class, null, socketCompletion);
                    return;
                }
            // Any kind without its own case, 1, 3 and 8 among them, lands here.
            default:
                {
                    String channelId = (String) key;
                    List entries = (List) owner;
                    LogTagSupplier logTag = (LogTagSupplier) subject;
                    Blocks.Completion completion = (Blocks.Completion) extra;
                    SocketEmitter emitter = ((ExpertNetworkManager) item).getSocketEmitter();
                    Blocks.Completion socketCompletion = new Blocks.Completion<>(new ResultForwarder(logTag, channelId,
                            completion, 10), new ResultForwarder(logTag, channelId, completion, 11));
                    emitter.emit(SocketEvent.EXPERT_CHAT_CHANNEL_UPDATE,
                            new PayloadBlock(channelId, 8, entries), ChatChannel.class, new TaggedBlock(channelId, 15),
                            socketCompletion);
                    return;
                }
        }
    }

    @Override
    public void onCreatorChanged(SelsaNoTool shapeTool, String input) {
        Shape3DCreatorV1 backend = (Shape3DCreatorV1) this.owner;
        Object[] arguments = new Object[3];
        TextShape shape = (TextShape) this.subject;
        Geometry.Point sketchCenter = (Geometry.Point) this.key;
        Geometry.Point3D position = (Geometry.Point3D) this.extra;
        Locale locale = Locale.US;
        arguments[0] = shape.id;
        arguments[1] = sketchCenter;
        arguments[2] = input;
        AppLog.debug(backend, String.format(locale, "Drawn flat text. [id = '%s'; position = '%s'; text = '%s']", arguments));
        // Position and text are set before commitShape, so the committed shape already carries the
        // input.
        shape.setPosition3D(position);
        shape.setText(input);
        shapeTool.commitShape(shape);
    }

    @Override
    public void e(boolean succeeded) {
        ExpertMediaFragment.handleCaptureResult((ExpertMediaFragment) owner,
                (androidx.fragment.app.f0_2) subject, (Intent) key, (File) extra, succeeded);
    }
}
